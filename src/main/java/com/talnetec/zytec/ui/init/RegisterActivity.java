/*
 * Shows a two-field form prefilled from the extras and registers the entered account with
 * UserBiz.register. On success it returns to the login screen, carrying the new account and
 * password in a User.
 */
package com.talnetec.zytec.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.LoginActivity;

/**
 * Account and password, prefilled from "account" and "password". The button makes the account and
 * takes both back into the login screen.
 */
public class RegisterActivity extends BaseHeaderActivity
{
	private EditText edtAccount;
	private EditText edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		setHeaderCenterTextRes(R.string.ui_register);

		edtAccount = (EditText) findViewById(R.id.edt_form_first);
		edtAccount.setHint(R.string.login_hint_account);
		// Missing extras leave the fields empty, since setText shows null as empty text.
		edtAccount.setText(getIntent().getStringExtra("account"));
		edtPassword = (EditText) findViewById(R.id.edt_form_second);
		edtPassword.setHint(R.string.ui_password_hint);
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edtPassword.setText(getIntent().getStringExtra("password"));
		Button btnRegister = (Button) findViewById(R.id.btn_form_submit);
		btnRegister.setText(R.string.ui_register);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The account is trimmed but the password is taken as typed, so any spaces in it are kept.
		final User user = new User(edtAccount.getText().toString().trim(), edtPassword.getText().toString());
		new BizDataAsyncTask<Void>(getSimpleLoadingView())
		{
			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{
				// The User is built before the task and passed unchanged to the login screen, so
				// it holds exactly what was sent.
				UserBiz.register(user.getCode(), user.getPassword());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result)
			{
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				intent.putExtra("user", user);
				// With both flags, a login screen already in the task is brought back with the
				// screens above it closed, and it receives this intent in onNewIntent instead of
				// being created again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}.execute();
	}
}
