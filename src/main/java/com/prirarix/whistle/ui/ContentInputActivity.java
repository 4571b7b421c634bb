/*
 * Hosts a configurable text editor or selection row whose title, action label, hint, tips, length
 * limit and initial content all come from the launching Intent. onCreate picks one of three
 * layouts from KEY_TEXT_STYLE. For the two text layouts it links the remaining-character counter
 * and the right action button's enabled state to the input. The right button is built in
 * createRightView and used by onCreate. submitContent maps the request code to a single profile
 * field, closes at once when nothing changed, and otherwise sends the update through HttpApi while
 * a loading dialog is shown.
 */
package com.prirarix.whistle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.http.HttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;
import com.prirarix.baselib.widget.AnanEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * <ul>
 * 功能：输入框
 * <li>标题，右侧操作按钮由外提供</li>
 * <li>由调用方指定请求码，原内容，输入内容提示和字数限制多少</li>
 * <li>可以是多行模式，单行模式，选择模式</li>
 * 
 */
public class ContentInputActivity extends IphoneTitleBarActivity {
	@SuppressWarnings("unused")
	private static final String TAG = ContentInputActivity.class.getSimpleName();

	/** 输入框原来的内容 */
	String originalContent;
	/** 请求码 */
	int requestCode;
	/** 群组id */
	String groupId;
	String newContent;
	/** is添加为空 */
	int canCommitNull = 0;
	/** 抽象输入框 */
	AnanEditText inputEditText = null;
	TextView numberTipView = null;
	// KEY_TEXT_STYLE 值
	final static int KEY_MULTILINE_TEXT_VALUE = 0;
	final static int KEY_MULTILINE_TEXT_ONELINE = 1;
	final static int KEY_MULTILINE_TEXT_SELECT = 2;
	int textStyle;
	/** is 右侧响应操作 */
	TextView rightActionView = null;
	/** 内容 */
	PreferenceRightDetailView detailView;
	/** 提示 */
	private View tipsParent;
	private TextView tipsView = null;
	private String tipsText;
	private String hintText;
	/**
	 * This value applies only when the Intent has no extras; otherwise MaxTextLength replaces it
	 * and falls back to defaultMaxLength.
	 */
	private int maxTextLength = 12;
	/** 最大长度 */
	public final int defaultMaxLength = 999;
	/** is 单行 */
	private boolean isSingleLine = false;
	/** is 允许换行 */
	private boolean canTurnLine = true;
	/** 加载圈圈 */
	Dialog loadingDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isInAbnormalState(savedInstanceState)) {
			Intent intent = getIntent();
			// 获取请求码，根据请求码决定初始化属性
			requestCode = intent.getIntExtra("requestCode", 0);
			canCommitNull = intent.getIntExtra("canCommitNull", 0);
			// Only request code 1014 reads a group id.
			if (requestCode == 1014) {
				groupId = intent.getStringExtra("GroupId");
			}
			Intent result = new Intent();
			// A cancelled result is set up front and echoes every incoming extra, so leaving
			// without submitting still hands the caller its own parameters back.
			result.putExtras(intent);
			setResult(RESULT_CANCELED, result);
			textStyle = intent.getIntExtra("KEY_TEXT_STYLE", 0);
			if (textStyle == KEY_MULTILINE_TEXT_VALUE) {
				setContentView(R.layout.content_input_layout);
				numberTipView = ((TextView) findViewById(R.id.NumberTip));
			} else if (textStyle == KEY_MULTILINE_TEXT_ONELINE) {
				setContentView(R.layout.content_input_one_line_layout);
				numberTipView = ((TextView) findViewById(R.id.NumberTip));
				// Single-line mode keeps the counter view but hides it; the counter is still
				// updated below.
				numberTipView.setVisibility(View.GONE);
			} else if (textStyle == KEY_MULTILINE_TEXT_SELECT) {
				setContentView(R.layout.content_input_select_layout);
				detailView = (PreferenceRightDetailView) findViewById(R.id.inputEt);
				detailView.setTitleText(intent.getStringExtra("Title"));
				setIphoneTitle(((PreferenceRightDetailView) detailView).titleView.getText().toString());
				tipsView = (TextView) findViewById(R.id.tips);
				tipsView.setText(intent.getStringExtra("Tips"));
				WhistleUtils.hideSoftInput(this);
				detailView.setContentText(intent.getStringExtra("Content"));
				detailView.setOnClickListener(new ContentSelectClickListener(this));
				// The select style stops here, so inputEditText stays null and none of the text,
				// counter or button setup below applies to it.
				return;
			}
			inputEditText = (AnanEditText) findViewById(R.id.inputEt);
			tipsParent = findViewById(R.id.tips_parent);
			tipsView = (TextView) findViewById(R.id.tips);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.getBoolean("wrapContent", false)) {
					inputEditText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				isSingleLine = bundle.getBoolean("isSingleLine", false);
				canTurnLine = bundle.getBoolean("canTurnLine", true);
				inputEditText.setSingleLine(isSingleLine);
				hintText = bundle.getString("HintText");
				tipsText = bundle.getString("Tips");
				if (!TextUtils.isEmpty(tipsText)) {
					tipsView.setText(tipsText);
					if (tipsParent != null) {
						tipsParent.setVisibility(View.VISIBLE);
					}
				} else {
					if (tipsParent != null) {
						tipsParent.setVisibility(View.GONE);
					}
				}
				String titleText = bundle.getString("Title");
				if (titleText != null) {
					setIphoneTitle(titleText);
				}
				// A missing limit falls back to 999, not to the field's initial value of 12.
				maxTextLength = bundle.getInt("MaxTextLength", defaultMaxLength);
				inputEditText.setHint(hintText);
				originalContent = bundle.getString("Content");
				inputEditText.setMaxLength(maxTextLength);
				int numberCanInput = inputEditText.getRemainLength();
				// 设置剩余字数颜色
				if (numberCanInput < 0) {
					numberTipView.setTextColor(getResources().getColor(R.color.time_count_red));
				} else {
					numberTipView.setTextColor(getResources().getColor(R.color.comment_edit_hint));
				}

				// When line breaks are not allowed, an editor action listener is installed on the
				// input.
				if (!canTurnLine) {
					inputEditText.setOnEditorActionListener(new EditorActionListener(this));
				}

				if (!TextUtils.isEmpty(originalContent)) {
					inputEditText.setText(originalContent, maxTextLength);
					inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(new TextLoadedListener(this));
				}
				// This runs after any pre-fill, so the counter reflects the original content.
				String oldText = String.valueOf(inputEditText.getRemainLength());
				numberTipView.setText(oldText);
			}
			// Modes 4, 5 and 6 leave the button state alone and add no watcher, so an empty input
			// never disables the button. Every other value disables it for empty text and keeps it
			// in step as the text changes.
			if (canCommitNull == 5 || canCommitNull == 4 || canCommitNull == 6) {
			} else {
				if (TextUtils.isEmpty(inputEditText.getText().toString())) {
					// rightActionView must already exist at this point; it is assigned in
					// createRightView.
					rightActionView.setEnabled(false);
				} else {
					rightActionView.setEnabled(true);
				}
				inputEditText.addTextChangedListener(new EnableOnTextChangeWatcher(this));
			}
			inputEditText.addCharChangeListener(new CharChangeListener(this));
			// Modes 5 and 6 are the phone-number modes and switch the keyboard to phone input.
			if (canCommitNull == 5 || canCommitNull == 6) {
				// 电话号码输入
				inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			WhistleUtils.showSoftInput(this, inputEditText);
		}
	}

	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}

	@Override
	protected View createRightView() {
		Intent intent = getIntent();
		String actionName = intent.getStringExtra("ActionName");
		rightActionView = (TextView) generateTextRightView(actionName);
		rightActionView.setOnClickListener(new RightActionClickListener(this));
		return rightActionView;
	}

	public void showClearMessage(View title) {
		showDialog(0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Every key-up returns true, so keys other than back are consumed as well.
			break;
		}
		return true;
	}

	/**
	 * 根据请求码提交修改的内容，内容未变时直接关闭
	 */
	static void submitContent(ContentInputActivity activity, String content) {
		Map<String, String> params = new HashMap<>();
		// Each request code maps to the single server field it edits; for example, 1002 sends the
		// content as celphone. Any other code leaves the map empty but still reaches the request
		// below.
		switch (activity.requestCode) {
		case 1000:
			params.put("nick_name", content);
			break;
		case 1001:
			params.put("mood_words", content);
			break;
		case 1002:
			params.put("celphone", content);
			break;
		case 1003:
			params.put("landline", content);
			break;
		case 1007:
			params.put("email", content);
			break;
		default:
			break;
		}
		// TextUtils.equals treats two nulls as equal, so content that is unchanged or still absent
		// closes the screen without a request.
		if (TextUtils.equals(activity.originalContent, content)) {
			activity.finish();
		} else if (!WhistleUtils.isNetworkAvailable(activity)) {
			CustomToast.makeText(activity, R.string.network_Unavailable, 0).show();
		} else {
			// The dialog is kept in the loadingDialog field, and the callback receives both the
			// activity and the new content.
			activity.loadingDialog = WhistleUtils.showLoadingDialog(activity, "修改中...", false);
			HttpApi.getInstance(activity).updateUserInfo(params, new UpdateInfoCallback(activity, content));
		}
	}
}
