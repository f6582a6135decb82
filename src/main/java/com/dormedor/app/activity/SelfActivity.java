/*
 * Shows the user's profile tab with a bottom tab bar, and lets a logged-in user replace the avatar
 * with a gallery image or a new photo. onResume rebuilds the header from UserInfoTool each time
 * and, when logged in, builds the bottom-anchored upload dialog. The dialog's buttons launch the
 * picker or the camera with request codes 2 and 1. onActivityResult turns the result into a local
 * file path and hands it to upload, which previews the file, posts it and then shows either the
 * new server avatar or the stored one. The camera file name is kept in a field and in the saved
 * state between launch and result.
 */
package com.dormedor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.tools.ApiTool;
import com.dormedor.app.tools.ImgTool;
import com.dormedor.app.tools.UserInfoTool;
import com.dormedor.app.view.RoundAngleImageView;
import com.dormedor.app.vo.UserVo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class SelfActivity extends Activity {

	/**
	 * self_head is the logged-out header and self_head_in the logged-in one; initWidget always
	 * makes exactly one of them visible.
	 */
	@ViewInject(R.id.self_head)
	private LinearLayout self_head;

	@ViewInject(R.id.self_head_in)
	private RelativeLayout self_head_in;

	@ViewInject(R.id.self_avatar)
	private RoundAngleImageView self_avatar;

	@ViewInject(R.id.self_username)
	private TextView self_username;

	@ViewInject(R.id.self_mobile)
	private TextView self_mobile;

	/**
	 * Tab bar entries; initWidget clears the selection on all of them and marks only the Self
	 * entry as selected.
	 */
	@ViewInject(R.id.llHome_item_home_footbar)
	private LinearLayout llHome_item_home_footbar;

	@ViewInject(R.id.llSearch_item_home_footbar)
	private LinearLayout llSearch_item_home_footbar;

	@ViewInject(R.id.llCate_item_home_footbar)
	private LinearLayout llCate_item_home_footbar;

	@ViewInject(R.id.llCart_item_home_footbar)
	private LinearLayout llCart_item_home_footbar;

	@ViewInject(R.id.llSelf_item_home_footbar)
	private LinearLayout llSelf_item_home_footbar;

	/**
	 * Created by init_dialog only while the user is logged in; self_upload shows it only under
	 * that same condition.
	 */
	private Dialog dialog;
	private LayoutInflater inflater;
	private LinearLayout dialog_upload;

	/**
	 * Bare name of the camera output file: set when the camera is launched, saved in the instance
	 * state, and read in onActivityResult to rebuild the full path.
	 */
	private String filename;

	/**
	 * Handles the three dialog buttons; every branch dismisses the dialog, and the request code
	 * given to startActivityForResult decides how onActivityResult finds the image.
	 */
	private final View.OnClickListener dialog_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_upload_xiangce:
				// ACTION_PICK on the external images URI opens a gallery picker; its result
				// arrives with request code 2 and a content Uri in the returned Intent.
				Intent xiangce_intent = new Intent(Intent.ACTION_PICK, null);
				xiangce_intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(xiangce_intent, 2);
				dialog.dismiss();
				break;
			case R.id.dialog_upload_pai:
				Intent pai_intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// A time-based name keeps each shot from reusing an earlier file; for example, a
				// current time of 1234 ms gives store1234.jpg in the external storage root.
				filename = "store" + System.currentTimeMillis() + ".jpg";
				// With EXTRA_OUTPUT the camera writes the picture to this file, so the result
				// Intent need not carry the image.
				pai_intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), filename)));
				startActivityForResult(pai_intent, 1);
				dialog.dismiss();
				break;
			case R.id.dialog_upload_cancel:
				dialog.dismiss();
				break;
			}
		}
	};

	@OnClick(R.id.self_setting)
	public void self_setting(View view) {
		startActivity(new Intent(this, SetActivity.class));
	}
	@OnClick(R.id.self_go_login)
	public void self_go_login(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * The order, favourites, address and upload entries all send a logged-out user to
	 * LoginActivity instead of to their target.
	 */
	@OnClick(R.id.self_myorder)
	public void self_myorder(View view) {
		if (!UserInfoTool.isLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, MyOrderActivity.class));
		}
	}

	@OnClick(R.id.self_myfav)
	public void self_myfav(View view) {
		if (!UserInfoTool.isLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, MyFavActivity.class));
		}
	}

	@OnClick(R.id.self_myaddr)
	public void self_myaddr(View view) {
		if (!UserInfoTool.isLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, AddrListActivity.class));
		}
	}

	@OnClick(R.id.self_upload)
	public void self_upload(View view) {
		if (!UserInfoTool.isLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			dialog.show();
		}
	}

	/**
	 * Each tab-bar handler opens its target screen with the no-op animations and finishes this
	 * activity, so switching tabs replaces this tab instead of stacking it.
	 */
	@OnClick(R.id.llHome_item_home_footbar)
	public void llHome_item_home_footbar(View view) {
		startActivity(new Intent(this, MainActivity.class));
		SelfActivity.this.overridePendingTransition(R.anim.no_anim_out,
				R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llSearch_item_home_footbar)
	public void llSearch_item_home_footbar(View view) {
		startActivity(new Intent(this, SearchActivity.class));
		SelfActivity.this.overridePendingTransition(R.anim.no_anim_out,
				R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llCate_item_home_footbar)
	public void llCate_item_home_footbar(View view) {
		startActivity(new Intent(this, CateActivity.class));
		SelfActivity.this.overridePendingTransition(R.anim.no_anim_out,
				R.anim.no_anim_in);
		finish();
	}

	@OnClick(R.id.llCart_item_home_footbar)
	public void llCart_item_home_footbar(View view) {
		startActivity(new Intent(this, CartActivity.class));
		SelfActivity.this.overridePendingTransition(R.anim.no_anim_out,
				R.anim.no_anim_in);
		finish();
	}

	/**
	 * Cached user record; it is refreshed from UserInfoTool in onCreate and on each logged-in
	 * resume, and upload reads its token and avatar.
	 */
	private UserVo _user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);
		ViewUtils.inject(this);
		_user = UserInfoTool.getUser(this);
		// Restores the camera file name if the activity was recreated while the camera was in
		// front, so a request-code-1 result can still find the photo.
		if (savedInstanceState != null) {
			filename = savedInstanceState.getString("filename");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filename", filename);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once, so returning from login or settings redraws the
		// header for the current login state.
		initWidget();
	}

	private void initWidget() {
		llHome_item_home_footbar.setSelected(false);
		llSearch_item_home_footbar.setSelected(false);
		llCate_item_home_footbar.setSelected(false);
		llCart_item_home_footbar.setSelected(false);
		llSelf_item_home_footbar.setSelected(true);
		if (UserInfoTool.isLogin(this)) {
			self_head_in.setVisibility(View.VISIBLE);
			self_head.setVisibility(View.GONE);
			_user = UserInfoTool.getUser(this);
			// An empty username, mobile or avatar leaves the layout's existing text or image in
			// place; equals is called on each value, so none of them may be null.
			if (!_user.getUsername().equals("")) {
				self_username.setText(_user.getUsername());
			}
			if (!_user.getMobile().equals("")) {
				self_mobile.setText(_user.getMobile());
			}
			if (!_user.getAvatar().equals("")) {
				BitmapUtils bitmapUtils = ApiTool.getImg(this);
				// Stripping the site prefix and then adding it back gives the same full URL for
				// both absolute and relative stored paths; the appended time query makes each URL
				// distinct, so an image cached under an earlier URL is not reused.
				String avatar = _user.getAvatar().replace(
						"http://www.store.example/", "");
				bitmapUtils.display(self_avatar, "http://www.store.example/"
						+ avatar + "?" + System.currentTimeMillis());
			}
			// The dialog is rebuilt on every logged-in resume and replaces the previous instance.
			init_dialog();
		} else {
			self_head.setVisibility(View.VISIBLE);
			self_head_in.setVisibility(View.GONE);
		}
	}

	private void init_dialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		dialog_upload = (LinearLayout) inflater.inflate(R.layout.dialog_upload,
				null);
		dialog.setContentView(dialog_upload);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The display width on the window, zero decor padding and bottom gravity together make the
		// dialog span the full screen width at the bottom edge.
		lp.width = display.getWidth();
		window.setAttributes(lp);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		dialog_upload.findViewById(R.id.dialog_upload_xiangce)
				.setOnClickListener(dialog_onClick);
		dialog_upload.findViewById(R.id.dialog_upload_pai).setOnClickListener(
				dialog_onClick);
		dialog_upload.findViewById(R.id.dialog_upload_cancel)
				.setOnClickListener(dialog_onClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored; requestCode 1 is the camera and 2 is the gallery.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Rebuilds the path the camera was told to write to through EXTRA_OUTPUT, which
				// relies on filename surviving since launch through onSaveInstanceState and
				// onCreate.
				String fullName = Environment.getExternalStorageDirectory()
						.getPath() + "/" + filename;
				upload(fullName);
				break;
			case 2:
				if (data != null) {
					Uri photo_uri = data.getData();
					// ImgTool.getPath turns the content Uri into a file path; an empty result
					// skips the upload.
					String file_path = ImgTool.getPath(photo_uri, this);
					if (!file_path.equals("")) {
						upload(file_path);
					}
				}
				break;
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void upload(String file_name) {
		// Shows the local file at once as a preview; the callbacks below replace it with the
		// server copy on success, or with the stored avatar otherwise.
		BitmapUtils bitmapUtils = ApiTool.getImg(SelfActivity.this);
		bitmapUtils.display(self_avatar, file_name);

		HttpUtils http = ApiTool.getHttp();
		RequestParams params = new RequestParams();
		// Multipart POST carrying the action name, the user's token and the image file.
		params.addBodyParameter("action", "user_avatar_upload");
		params.addBodyParameter("www_token", _user.getWww_token());
		params.addBodyParameter("file", new File(file_name));
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.store.example/api/app_v1.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String Str = ApiTool.getMessage(responseInfo.result
								.toString());
						BitmapUtils bitmapUtils = ApiTool
								.getImg(SelfActivity.this);
						// A null message counts as a rejected upload, so the stored avatar, if
						// any, is shown again in place of the preview.
						if (Str == null) {
							if (!_user.getAvatar().equals("")) {
								// substring(2) drops the first two characters of the stored path
								// before it is joined to the site prefix; the returned path below
								// is trimmed the same way.
								String imgPath = _user.getAvatar().substring(2);
								bitmapUtils.display(self_avatar,
										"http://www.store.example/" + imgPath + "?"
												+ System.currentTimeMillis());
							}
						} else {
							String imgPath = Str.substring(2);
							bitmapUtils.display(self_avatar,
									"http://www.store.example/" + imgPath + "?"
											+ System.currentTimeMillis());
							Toast.makeText(SelfActivity.this, "更新头像成功",
									Toast.LENGTH_SHORT).show();
							// The returned path is kept untrimmed in both the cached user and
							// UserInfoTool, so later resumes show the new avatar.
							_user.setAvatar(Str);
							UserInfoTool
									.setUser(SelfActivity.this, _user);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BitmapUtils bitmapUtils = ApiTool
								.getImg(SelfActivity.this);
						// A transport failure also restores the stored avatar over the preview
						// before the network toast.
						if (!_user.getAvatar().equals("")) {
							String imgPath = _user.getAvatar().substring(2);
							bitmapUtils.display(self_avatar,
									"http://www.store.example/" + imgPath + "?"
											+ System.currentTimeMillis());
						}
						Toast.makeText(SelfActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
