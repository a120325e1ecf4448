package com.quasavel;

/**
 * The whole schedule file that "schedule_all_path" names.
 */
public class Schedule_All extends WebContent {

	@Override
	void showPage(String title, String url) {
		// Ignores the passed values: the title is fixed and the page is the schedule_all_path
		// extra.
		super.showPage(getString(R.string.menu_schedule), getIntent().getStringExtra("schedule_all_path"));
	}
}
