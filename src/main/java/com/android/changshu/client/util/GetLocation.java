package com.android.changshu.client.util;

/** Kept by the nearby lists as a field; they use nothing from it beyond constructing it. */
public class GetLocation {
}
