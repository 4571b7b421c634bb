/*
 * Edits the receipt part of a notice: a title, two required options, extra options added one at a
 * time or filled from a template, and a switch for option remarks. onCreate binds the views and
 * then restores earlier state from the JSON extra key_notice_receipt_opt_json. The option fields
 * share one text watcher that enables Save once options 1 and 2 are non-blank. Save packs the
 * options into a ReceiptOptBean, serialises it with Gson and returns it as the activity result.
 * Delete clears the form and returns RESULT_OK with an empty Intent instead.
 */
package com.fenvolix.school.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.annotation.IdRes;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.ReceiptOptBean;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.common.widget.CopyEditText;
import com.prirarix.whistle.common.widget.CountEditText;
import com.fenvolix.school.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 通知回执界面，添加回执选票界面
 */
public class NoticeReceiptActivity extends IphoneTitleBarActivity {
	/**
	 * Options 1 and 2 are the inner edit texts of the two fixed CountEditText rows, and both must
	 * be non-blank before Save is enabled or accepted.
	 */
	CopyEditText firstOptionEdit;
	CopyEditText secondOptionEdit;
	/**
	 * Edit texts of the extra rows, option 3 onward, kept in the same order as the views in
	 * editContainer so that a position gives the option number.
	 */
	List<EditText> optionEdits;
	LinearLayout editContainer;
	private View addMouldButton;
	View deleteButton;
	private View addOptionButton;
	private CountEditText firstCountEdit;
	private CountEditText secondCountEdit;
	private View saveButton;
	CopyEditText titleEdit;
	private AnanSettingSwitch receiptRemarkSwitch;
	/**
	 * Only the switch listener writes this, and Save copies it into the bean.
	 */
	int winfoFlag = 0;//选项补充标识，0表示关闭，1表示打开

	/**
	 * 回执选项string数组
	 */
	String[] presetOptions = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_receipt_activity);
		setIphoneTitle(R.string.notice_receipt);
		// Views must be bound before restoring, because restoreReceiptOptions writes into them and
		// may add extra rows.
		setupViews();
		restoreReceiptOptions();
	}

	@Override
	protected View createLeftView() {
		return generateTextLeftView(R.string.cancel);
	}

	@Override
	protected View createRightView() {
		saveButton = generateTextRightView(R.string.save);
		// Starts disabled and is toggled by textWatcher, which dereferences saveButton, so it must
		// exist before any watched text is set.
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(new ThrottleClickListener(500) {
			@Override
			public void onContinuousClick(final View v) {
				// Checked again here as well as through the button state, so a blank first or
				// second option only shows a toast.
				if (TextUtils.isEmpty(firstOptionEdit.getText().toString().trim()) || TextUtils.isEmpty(secondOptionEdit.getText().toString().trim())) {
                    showToast("回执功能需设置选项1、2内容后保存");
				}else {
                    List<String> list = new ArrayList<>();
                    // Options 1 and 2 are stored as typed, while extra options are trimmed and
                    // skipped when blank; for example the fields " A", "B", "", " C " give [" A",
                    // "B", "C"].
                    if (!TextUtils.isEmpty(firstOptionEdit.getText().toString().trim())) {
                        list.add(firstOptionEdit.getText().toString());
                    }
                    if (!TextUtils.isEmpty(secondOptionEdit.getText().toString().trim())) {
                        list.add(secondOptionEdit.getText().toString());
                    }
                    if (!CollectionUtils.isEmpty(optionEdits)) {
						for (EditText optionEdit : optionEdits) {
							String title = optionEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(title)) {
                                list.add(title);
                            }
                        }
                    }
					ReceiptOptBean bean = new ReceiptOptBean();
					bean.setReceipt_opt_ary(list);
					bean.setWinfo_flag(winfoFlag);
					bean.setReceipt_title(titleEdit.getText().toString());
                    String resultJson = WhistleUtils.gson.toJson(bean);
                    Intent intent = new Intent();
                    intent.putExtra("key_notice_receipt_opt_json", resultJson);
					// Save always sends flag 2, while the delete path sends no extras at all.
					intent.putExtra("key_notice_mark_receipt_flag", 2);
					setResult(Activity.RESULT_OK, intent);
                    finish();
                }

			}
		});
		return saveButton;
	}

	/**
	 * 设置视图
	 */
	 void setupViews() {
		// Created before any row can be added, because addOptionView, the remove listener and Save
		// all use it.
		optionEdits = new ArrayList<>();
		firstCountEdit = (CountEditText) findViewById(R.id.cet1);
		secondCountEdit = (CountEditText) findViewById(R.id.cet2);
		firstOptionEdit = firstCountEdit.editText;
		secondOptionEdit = secondCountEdit.editText;
		addMouldButton = findViewById(R.id.btn_add_receipt_mould);
		editContainer = (LinearLayout) findViewById(R.id.edit_text_container);
		deleteButton = findViewById(R.id.btn_delete);
		titleEdit = (CopyEditText) findViewById(R.id.et_receipt_title);
		// The title is capped at 24 characters and is also passed through the shared input filter.
		titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24), ActivityUtils.createInputFilter()});
		addOptionButton = findViewById(R.id.btn_add_new_receipt);

		View aView = findViewById(R.id.setting_receipt_remark);
		TextView nameTv = (TextView) aView.findViewById(R.id.setting_item_tv);
		nameTv.setText(R.string.setting_receipt_remark);
		receiptRemarkSwitch = (AnanSettingSwitch) aView.findViewById(R.id.setting_item_switch);
		receiptRemarkSwitch.setChecked(false);
		receiptRemarkSwitch.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if(isChecked){
					winfoFlag = 1;
				}else{
					winfoFlag = 0;
				}
			}
		};

		// Options 1 and 2 are watched here. Extra rows get the same watcher in addOptionView, but
		// their text never changes the Save state.
		firstOptionEdit.addTextChangedListener(textWatcher);
		secondOptionEdit.addTextChangedListener(textWatcher);
		addMouldButton.setOnClickListener(continuousClickListener);
		addOptionButton.setOnClickListener(continuousClickListener);
		deleteButton.setOnClickListener(new ThrottleClickListener(500) {
			@Override
			public void onContinuousClick(final View v) {
				View deleteView = LayoutInflater.from(NoticeReceiptActivity.this).inflate(R.layout.popup_delete_receipt, null);
				final PopupWindow popupWindow = new PopupWindow(deleteView, -1, -1);
				popupWindow.setBackgroundDrawable(new ColorDrawable(-1946157056));
				popupWindow.setAnimationStyle(R.style.popwin_anim_style);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);

				deleteView.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// Clears every field and extra row, then returns RESULT_OK without the
						// receipt JSON, unlike Save.
						firstOptionEdit.setText("");
						secondOptionEdit.setText("");
						titleEdit.setText("");
						optionEdits.clear();
						editContainer.removeAllViews();
						deleteButton.setVisibility(View.GONE);
						popupWindow.dismiss();

						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});

				deleteView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						popupWindow.dismiss();
					}
				});
				popupWindow.showAtLocation(getWindow().getDecorView(), 80, 0, 0);
				popupWindow.update();
			}
		});
	}

	/**
	 * Appends one extra row numbered after the existing rows: with n rows present the new row is
	 * option n+3, so the first extra row is option 3. If 7 rows already exist, the new row is
	 * option 10. Its title carries the at-most-10 notice, its counter is hidden and the add button
	 * is hidden, which caps the button path at 8 extra rows. optionName must be non-null, and a
	 * blank name leaves the field empty.
	 */
	final void addOptionView(String optionName) {
		String title;
        int optionCount = editContainer.getChildCount();

        if (optionCount >= 7) {
			title = getString(R.string.notice_option) + (editContainer.getChildCount() + 3) + getString(R.string.notice_receipt_options_add_at_most_10_options);
			addOptionButton.setVisibility(View.GONE);
		} else {
			title = getString(R.string.notice_option) + (editContainer.getChildCount() + 3);
		}

		final CountEditText countEditText = new CountEditText(this, true, title);
		countEditText.removeButton.setOnClickListener(removeOptionListener);

        if (optionCount >= 7) {
            countEditText.setCountVisible(false);
        }

        // The row is stored as the tag of both its remove button and its edit text, so
        // removeOptionListener and the renumbering loop can get back to the row.
        countEditText.removeButton.setTag(countEditText);
		final EditText editText = countEditText.editText;
		editText.setTag(countEditText);
        editText.addTextChangedListener(textWatcher);

		if (!TextUtils.isEmpty(optionName.trim())) {
			editText.requestFocus();
			editText.setText(optionName);
			editText.clearFocus();
		}
		optionEdits.add(editText);
		editContainer.addView(countEditText);
	}

	/**
	 * Reads the JSON extra. Gson returns null for a missing extra, which leaves the form empty and
	 * the delete button hidden. Entry 0 fills option 1, entry 1 fills option 2, and each later
	 * entry becomes an extra row, so ["Yes","No","Maybe"] fills both fixed options and one option
	 * 3 row.
	 */
	private void restoreReceiptOptions() {
		// 回执选项
		Intent intent = getIntent();
        String receiptOptJson = intent.getStringExtra("key_notice_receipt_opt_json");
        ReceiptOptBean bean = WhistleUtils.gson.fromJson(receiptOptJson, ReceiptOptBean.class);
		if(bean != null){
			String title = bean.getReceipt_title();
			titleEdit.setText(title);
			List<String> receiptOptList = bean.getReceipt_opt_ary();
			if (!CollectionUtils.isEmpty(receiptOptList)) {
				for (int i = 0; i < receiptOptList.size(); ++i) {
					String optionName = receiptOptList.get(i);
                    if (i == 0) {
                        firstOptionEdit.requestFocus();
                        firstOptionEdit.setText(optionName);
                        firstOptionEdit.clearFocus();
                    } else if (i == 1) {
                        secondOptionEdit.requestFocus();
                        secondOptionEdit.setText(optionName);
                        secondOptionEdit.clearFocus();
                    } else {
                        addOptionView(optionName);
                    }
                }
				editContainer.requestFocus();
			}
			//初始化选项补充开关
			if (bean.getWinfo_flag() == 1) {
				receiptRemarkSwitch.setChecked(true);
			} else {
				receiptRemarkSwitch.setChecked(false);
			}
			// Delete is shown when the restored bean has a title or at least one option.
			deleteButton.setVisibility(CollectionUtils.isEmpty(receiptOptList) && TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

		} else {
			deleteButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared by the template and add-option buttons, and dispatches on the id of the clicked view.
	 */
	private ThrottleClickListener continuousClickListener = new ThrottleClickListener(500) {
		@Override
		public void onContinuousClick(final View v) {
			switch (v.getId()) {
				case R.id.btn_add_receipt_mould: {
					// 选择模板
					WhistleUtils.hideSoftInput(NoticeReceiptActivity.this);
					final Dialog dialog = new AlertDialog.Builder(NoticeReceiptActivity.this).create();
					final View optionView = LayoutInflater.from(NoticeReceiptActivity.this).inflate(R.layout.notice_receipt_mould_dialog_view_layout, null);

					View containerView = optionView.findViewById(R.id.container);
					final View cancel = optionView.findViewById(R.id.cancel);
					final View confirm = optionView.findViewById(R.id.confirm);
					final RadioGroup radioGroup = (RadioGroup) optionView.findViewById(R.id.select_panel);

					containerView.setOnClickListener(null);

					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(final RadioGroup group, @IdRes final int checkedId) {
							RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
							// Template texts list their options separated by "/", so "A/B/C" gives
							// three options. A selection is needed before confirm is enabled here.
							presetOptions = radioButton.getText().toString().split("/");
							confirm.setEnabled(true);
						}
					});

					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (dialog.isShowing()) {
								optionEdits.clear();
								if (presetOptions != null) {
									// Applying a template replaces all extra rows, so a two-part
									// template leaves only options 1 and 2.
									editContainer.removeAllViews();
									String optionName;
									// Parts 0 and 1 overwrite the fixed options and later parts
									// become extra rows, as in restoreReceiptOptions. A one-part
									// template leaves option 2 unchanged.
									for (int k = 0; k < presetOptions.length; ++k) {
										optionName = presetOptions[k];
										if (k == 0) {
											firstOptionEdit.requestFocus();
											firstOptionEdit.setText(optionName);
										} else if (k == 1) {
											secondOptionEdit.requestFocus();
											secondOptionEdit.setText(optionName);
										} else {
											addOptionView(optionName);
										}
									}
									editContainer.requestFocus();
								}
								dialog.dismiss();
							}
						}
					});
					dialog.show();
					// The custom layout is set after show(), because AlertDialog installs its own
					// layout when first shown and this call replaces it.
					dialog.setContentView(optionView);
					AnalyticsUtils.onEvent(NoticeReceiptActivity.this, "033", AnalyticsUtils.getEventParams());
					break;
				}
				case R.id.btn_add_new_receipt: {
					// 新增选项
					addOptionView("");
					break;
				}
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		public void afterTextChanged(final Editable s) {
			// Only options 1 and 2 decide whether Save is enabled, so extra options may stay
			// blank.
			saveButton.setEnabled(!TextUtils.isEmpty(firstOptionEdit.getText().toString().trim()) && !TextUtils.isEmpty(secondOptionEdit.getText().toString().trim()));
		}
	};

	private View.OnClickListener removeOptionListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// The tag set in addOptionView identifies the row to remove.
			CountEditText countEditText = (CountEditText) v.getTag();
			editContainer.removeView(countEditText);

			if (countEditText != null) {
				optionEdits.remove(countEditText.editText);
			}
			// Below 8 extra rows the tenth option is free again, so the add button comes back.
			if (editContainer.getChildCount() < 8) {
				addOptionButton.setVisibility(View.VISIBLE);
			}
			// The remaining rows get their hints renumbered in order, so removing option 4 out of
			// options 3 to 5 makes the old option 5 option 4. Each counter is shown again,
			// including one hidden on a tenth row.
			for (int i = 0; i < optionEdits.size(); i++) {
				EditText editText = optionEdits.get(i);
				editText.setHint("选项" + (i + 3));
				CountEditText editText1 = (CountEditText) editText.getTag();
				editText1.setCountVisible(true);
			}
		}
	};
}
