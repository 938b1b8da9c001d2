/*
 * Renames a RongIM discussion group. initView prefills the field from intent extras. Save calls
 * setDiscussionName; on success it returns the new name under "UPDATA_DISCUSSION_RESULT" and
 * closes, and on error it shows a toast and stays open.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ChatGroupNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle, mSave;
    private EditText mNewName;
    private String mDiscussionName;
    private String mTargetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_update_name);
        initView();
    }

    protected void initView() {
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mTitle.setText("修改组昵称");

        mNewName = (EditText) findViewById(R.id.et_new_name);

        mSave = (TextView) findViewById(R.id.textTitleRight);
        mSave.setText("保存");
        mSave.setOnClickListener(this);

        // Both extras must be present; otherwise the field starts empty and mTargetId stays null
        // when saving.
        if (getIntent() != null && getIntent().hasExtra("DEMO_DISCUSSIONIDS")
                && getIntent().hasExtra("DEMO_DISCUSSIONNAME")) {
            mTargetId = getIntent().getStringExtra("DEMO_DISCUSSIONIDS");
            mDiscussionName = getIntent().getStringExtra("DEMO_DISCUSSIONNAME");
            mNewName.setText(mDiscussionName);
            // Places the cursor after the prefilled name.
            mNewName.setSelection(mDiscussionName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textTitleRight:
                // When no RongIM instance exists, tapping Save does nothing at all.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setDiscussionName(mTargetId, mNewName.getText().toString(),
                            new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    ShowToast("讨论组名称修改成功");
                                    Intent intent = new Intent();
                                    // The text is read again when the callback runs, so the
                                    // returned name is whatever the field holds then.
                                    intent.putExtra("UPDATA_DISCUSSION_RESULT", mNewName.getText().toString());
                                    setResult(RESULT_OK, intent);
                                    AppManager.getAppManager().finishActivity(ChatGroupNameActivity.this);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    ShowToast("讨论组名称修改失败");
                                }
                            });
                }
                break;
            default:
                break;
        }
    }
}
