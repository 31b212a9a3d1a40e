/*
 * Reuses the whole board-list flow of SelectBankuaiActivity and swaps only two hooks: the query,
 * which fetches the types of board fid, and the adapter, which returns a chosen type to
 * SendPostActivity.
 */
package com.android.changshu.client.activity.bbs;

import android.widget.ListAdapter;

import com.android.changshu.client.adapter.SelectPlateTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The type picker of a board with types (extra "fid"), opened by SelectPlateAdapter; the chosen
 * type goes back to SendPostActivity (SelectPlateTypeAdapter) with the extras this screen was
 * given.
 */
public class SelectBankuaiTypeActivity extends SelectBankuaiActivity {
	@Override
	protected ArrayList<HashMap<String, Object>> query() {
		// When there are no extras, an empty fid is sent.
		return service.queryPlatesType("", b == null ? "" : b.getString("fid"), String.valueOf(1024));
	}

	@Override
	protected ListAdapter adapter(ArrayList<HashMap<String, Object>> list) {
		return new SelectPlateTypeAdapter(list, this, SendPostActivity.class, b);
	}
}
