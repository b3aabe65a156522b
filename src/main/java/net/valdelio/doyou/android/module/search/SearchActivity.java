/*
 * A screen whose creation only runs the shared sliding base activity's setup and adds no behavior
 * of its own.
 */
package net.valdelio.doyou.android.module.search;

import android.os.Bundle;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;

/**
 * description: 搜索界面
 */
public class SearchActivity extends SharedSlidingActivity {

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
	}

}
