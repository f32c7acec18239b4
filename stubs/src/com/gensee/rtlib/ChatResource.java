/*
 * Stand-in for the chat resources of the vendor's live-lesson SDK, which no registry serves. The
 * downloader stand-in needs none, so there is nothing to load.
 */
package com.gensee.rtlib;

import android.content.Context;

public class ChatResource {

	public static void initChatResource(Context context) {
	}
}
