/*
 * Sets a password from two matching entries. attemptAdd checks that the first entry is six
 * characters after trimming and equals the second. It then fades the form into a progress view and
 * runs PasswordSetTask, which calls addPassword off the UI thread. The screen finishes when the
 * task succeeds. mAuthTask is non-null while the task runs, so repeated taps start nothing.
 */
package cn.dorrerio.cd96.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.db.PasswordTableOp;

public class PasswordSetActivity extends AppCompatActivity {
    private EditText mPwd1;
    private EditText mPwd2;
    private View mAddFormView;
    private View mProgressView;
    /**
     * Set when a save starts and cleared in onPostExecute or onCancelled.
     */
    private PasswordSetTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_set);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPwd1 = findViewById(R.id.password_set1);
        mPwd2 = findViewById(R.id.password_set2);
        mAddFormView = findViewById(R.id.add_password_form);
        mProgressView = findViewById(R.id.add_progress);

        Button button = findViewById(R.id.password_set_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptAdd();
            }
        });
    }

    /**
     * Returns at once while a save task is running.
     */
    private void attemptAdd() {
        if (mAuthTask != null) {
            return;
        }

        // 重置错误
        mPwd1.setError(null);
        mPwd2.setError(null);

        String pwd1 = mPwd1.getText().toString();
        String pwd2 = mPwd2.getText().toString();

        View focusView = null;

        boolean cancel = false;

        // 检查一个有效的密码，如果用户输入了一个
        if (TextUtils.getTrimmedLength(pwd1) != 6) {
            mPwd1.setError(getString(R.string.password_tip_empty));
            focusView = mPwd1;
            cancel = true;
        } else if(!pwd1.equals(pwd2)) {
            mPwd2.setError(getString(R.string.password_tip_no_same));
            focusView = mPwd2;
            cancel = true;
        }

        if (cancel) {
            // 有错误时聚焦到出错的输入框
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            //显示一个进度旋转，并启动一个后台任务
            //试图添加。
            showProgress(true);
            // The task keeps its own copy of the validated text, so later edits to the fields do
            // not change what is saved.
            mAuthTask = new PasswordSetTask(pwd1);
            mAuthTask.execute((Void) null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // 使用系统的“短动画时间”淡入淡出表单和进度控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mAddFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mAddFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAddFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // 简单地显示和隐藏进度控件
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mAddFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 异步设置密码的任务。
     */
    public class PasswordSetTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the password text and hides the activity's EditText of the same name inside this
         * task.
         */
        private final String mPwd1;

        PasswordSetTask(String pwd1) {
            mPwd1 = pwd1;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                PasswordTableOp op = new PasswordTableOp(getApplicationContext());
                // Runs on a background thread. Only addPassword is called here; nothing is deleted
                // first.
                op.addPassword(mPwd1);

                // Keeps the progress view up an extra second after the write. An interrupt here
                // returns false even though the password was already added.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread and clears the guard so a new attempt can start. On false the
            // form reappears and the screen stays open.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the same state as a finished task, so the form comes back after a cancel.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
