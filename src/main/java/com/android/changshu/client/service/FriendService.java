/*
 * Declares an empty service class with no fields or methods.
 */
package com.android.changshu.client.service;

public class FriendService {
}
