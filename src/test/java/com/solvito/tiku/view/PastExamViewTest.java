/*
 * Builds PastExamView straight from PastExamInfo values under Robolectric, then reads the text and
 * visibility of its child views by id. The second constructor number decides whether an image
 * precedes the title. The fifth and sixth numbers decide how the done label is shown.
 */
package com.solvito.tiku.view;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.solvito.Host;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.wantiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PastExamViewTest {

	@Test
	public void newPaperShowsTheImageBeforeItsNameAndItsTexts() {
		PastExamView view = new PastExamView(Host.app(), new PastExamInfo("２０１５年国考", 1, "0.6", 1200, 2, 0));
		Spanned title = (Spanned) ((TextView) view.findViewById(R.id.text_title)).getText();
		// The image occupies one object-replacement character in front of the name, and the
		// full-width digits of the name come back as ASCII digits.
		assertEquals("\uFFFC2015年国考", title.toString());
		assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);
		assertEquals(2130838747, R.drawable.icon_new);
		assertEquals("难度：0.6", text(view, R.id.text_difficulty));
		assertEquals("1200人已做", text(view, R.id.text_examusercount));
		assertEquals("已做2次", text(view, R.id.checked_text_done));
	}

	@Test
	public void doneLabelFollowsTheAttempts() {
		// With 0 as the second number, the title is the plain name, and with 0 attempts the done
		// label is hidden.
		PastExamView untried = new PastExamView(Host.app(), new PastExamInfo("真题", 0, "0.5", 3, 0, 0));
		assertEquals("真题", text(untried, R.id.text_title));
		assertEquals(View.INVISIBLE, untried.findViewById(R.id.checked_text_done).getVisibility());

		// With 1 attempt and 1 as the last number, the label shows the unfinished text instead of
		// an attempt count.
		PastExamView unfinished = new PastExamView(Host.app(), new PastExamInfo("真题", 0, "0.5", 3, 1, 1));
		assertEquals(View.VISIBLE, unfinished.findViewById(R.id.checked_text_done).getVisibility());
		assertEquals("未做完", text(unfinished, R.id.checked_text_done));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
