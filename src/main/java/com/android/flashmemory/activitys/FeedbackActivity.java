/*
 * Lets the user type feedback and stores non-empty text through ShareListStore.addSuggest before
 * closing the screen.
 */
package com.android.flashmemory.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.flashmemory.R;
import com.android.flashmemory.storage.ShareListStore;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private View sendButton;
	private EditText feedbackInput;
	private View backButton;

	@Override
	public void onClick(View view) {
		if (backButton == view) {
			finish();
			return;
		} else if (sendButton == view) {
			// Empty text does nothing and the screen stays open. Otherwise the text is stored, a
			// thanks toast is shown, the field is cleared and the activity finishes.
			String feedback = feedbackInput.getText().toString();
			if (feedback != null && feedback.length() > 0) {
				ShareListStore store = ShareListStore.getInstance(this);
				store.addSuggest(feedback);
				Toast.makeText(this, getText(R.string.feedback_thanks), Toast.LENGTH_SHORT).show();
				feedbackInput.setText(null);
				finish();
				return;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		sendButton = findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		feedbackInput = (EditText) findViewById(R.id.edit_feedback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
