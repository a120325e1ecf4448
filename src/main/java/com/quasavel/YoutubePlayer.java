package com.quasavel;

/**
 * Plays the "youtubeId" video through its YouTube embed page.
 */
public class YoutubePlayer extends WebContent {

	@Override
	void showPage(String title, String url) {
		// Ignores the passed values: the title is fixed and the page is built from the youtubeId
		// extra.
		super.showPage(getString(R.string.menu_video),
				"https://www.youtube.com/embed/" + getIntent().getStringExtra("youtubeId"));
	}
}
