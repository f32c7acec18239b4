/*
 * Gives a subclass two tabs: it calls setTabs once from onCreate, after super.onCreate, with two
 * titles and two fragments. Both fragments live in R.id.tab_content at once, and switching only
 * hides and shows them, so each keeps its views and state between switches.
 */
package com.solvito.newer.tiku;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvito.wantiku.R;

/**
 * Two tabs over one container: each tab's button shows its fragment and hides the other's. The
 * first tab shows at start; the shown tab's button is disabled.
 */
public abstract class TabsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTabs adds the fragments anew on each create, so none are restored from a saved state.
		super.onCreate(null);
	}

	protected void setTabs(int firstTitle, Fragment first, int secondTitle, Fragment second) {
		setContentView(R.layout.activity_tabs);
		// Adding both up front and hiding the second lets each tab click be a plain hide and show,
		// with no fragment rebuilt.
		getFragmentManager().beginTransaction().add(R.id.tab_content, first)
				.add(R.id.tab_content, second).hide(second).commit();
		Button firstButton = (Button) findViewById(R.id.tab_first);
		Button secondButton = (Button) findViewById(R.id.tab_second);
		// Marks the first tab as current; from then on the click listeners keep exactly one button
		// disabled.
		firstButton.setEnabled(false);
		// Called twice with the roles swapped, so each button hides the other tab's fragment and
		// re-enables the other button.
		setTab(firstButton, firstTitle, first, secondButton, second);
		setTab(secondButton, secondTitle, second, firstButton, first);
	}

	private void setTab(final Button button, int title, final Fragment fragment,
			final Button otherButton, final Fragment other) {
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().hide(other).show(fragment).commit();
				button.setEnabled(false);
				otherButton.setEnabled(true);
			}
		});
	}
}
