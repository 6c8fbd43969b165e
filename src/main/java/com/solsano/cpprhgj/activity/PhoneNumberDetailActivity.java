/*
 * Shows one contact entry for viewing, editing or creating, and saves it to the server in two
 * network steps. The add extra picks the mode: create mode opens straight into the editable
 * fields, while any other value fills both the read-only panel and the fields and switches to the
 * fields when the edit button is pressed. Saving first asks Encrypt for a save token, which
 * arrives on the shared handler under what -10000, then posts the form under what -19 and closes
 * the screen on success. Tapping the avatar picks a camera or gallery image, sends its file path
 * to CutPictureAty for cropping and shows the cropped result.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.photoutils.CutPictureAty;
import com.solsano.cpprhgj.photoutils.SelectDialog;
import com.solsano.cpprhgj.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberDetailActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout header;
	private CircleImageView circlePhone,circlePhone2;
	private EditText edtName,edtAddress,edtCompanyName,edtContactWay;
	private TextView tvName,tvAddress,tvCompanyName,tvContactWay;
	private LinearLayout llEdit,llText;
	private ImageView ivMiddle;
	/**
	 * Name and phone passed in by the caller; only the view/edit mode copies them into the
	 * widgets.
	 */
	private String contacts,phone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_detail);
		setupview();
		setheader();
	}

	private void setupview() {
		header=(RelativeLayout) findViewById(R.id.add_phone_detail);
		circlePhone=(CircleImageView) findViewById(R.id.circle_phone);
		circlePhone.setOnClickListener(this);
		edtName=(EditText) findViewById(R.id.edt_name);
		edtAddress=(EditText) findViewById(R.id.edt_address);
		edtCompanyName=(EditText) findViewById(R.id.edt_company_name);
		edtContactWay=(EditText) findViewById(R.id.edt_contact_way);

		llEdit=(LinearLayout) findViewById(R.id.ll_edit);
		llText=(LinearLayout) findViewById(R.id.ll_text);

		circlePhone2=(CircleImageView) findViewById(R.id.circle_phone2);
		tvName=(TextView) findViewById(R.id.tv_name);
		tvAddress=(TextView) findViewById(R.id.tv_address);
		tvCompanyName=(TextView) findViewById(R.id.tv_company_name);
		tvContactWay=(TextView) findViewById(R.id.tv_contact_way);

		contacts = getIntent().getStringExtra("contacts");
		phone = getIntent().getStringExtra("phone");
	}

	private void setheader() {
		setMiddleTextview(header, "详细信息");
		setLeftImageView1(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);

		// The add extra must be present, since equals is called on it; addAddressXutils repeats
		// the same test to choose the server action, so both places must agree.
		if (getIntent().getStringExtra("add").equals("add")){
			setRightTextView(header, "保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All four fields must be non-empty, otherwise only a toast appears and no
					// request is sent; a valid form starts the token request whose reply reaches
					// handler as what -10000.
					if(!TextUtils.isEmpty(edtName.getText().toString()) && !TextUtils.isEmpty(edtAddress.getText().toString())
							&& !TextUtils.isEmpty(edtCompanyName.getText().toString()) && !TextUtils.isEmpty(edtContactWay.getText().toString())) {
						Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
					}else{
						Futil.showToast(context,"请完善信息");
					}

				}
			}, true);

		}else{
			tvName.setText(contacts);
			tvContactWay.setText(phone);
			tvAddress.setText("青年汇-104号楼-1101");
			tvCompanyName.setText("欧维时代");

			edtName.setText(contacts);
			edtContactWay.setText(phone);
			edtAddress.setText("青年汇-104号楼-1101");
			edtCompanyName.setText("欧维时代");
			llText.setVisibility(View.VISIBLE);
			llEdit.setVisibility(View.GONE);
			// The edit button replaces itself: its click shows the editable panel and installs a
			// save button with the same checks as create mode, and no code here switches back to
			// the read-only panel.
			setRightTextView(header, "编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llText.setVisibility(View.GONE);
					llEdit.setVisibility(View.VISIBLE);
					setRightTextView(header, "保存", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(edtName.getText().toString()) && !TextUtils.isEmpty(edtAddress.getText().toString())
									&& !TextUtils.isEmpty(edtCompanyName.getText().toString()) && !TextUtils.isEmpty(edtContactWay.getText().toString())) {
								Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
							}else{
								Futil.showToast(context,"请完善信息");
							}
						}
					}, true);
				}
			}, true);
		}
	}

	/**
	 * Receives both network replies; a reply whose state is not 1 is dropped without any message,
	 * and a malformed reply only prints the JSONException.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -10000) {
				JSONObject res = (JSONObject) msg.obj;
				try {
					if (res.getInt("state") == 1) {
						JSONObject return_data = res
								.getJSONObject("return_data");
						String save_token = return_data
								.getString("save_token");
						addAddressXutils(save_token);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == -19){
				JSONObject res = (JSONObject) msg.obj;
				try {
					// A successful save shows the server's return_data text and closes the screen.
					if (res.getInt("state") == 1) {
						Futil.showToast(context, res.getString("return_data"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Create mode sends the contacts_add action; edit mode sends contacts_edit plus subd[wab_id]
	 * from the intent to identify the record. Form values are read from the fields at call time,
	 * so edits typed while the token request was pending are included. The reply returns to
	 * handler as what -19.
	 */
	private void addAddressXutils(String save_token) {
		HashMap<String, String> map = new HashMap<String, String>();
		if(getIntent().getStringExtra("add").equals("add")) {
			Encrypt.setMap(map, "mlgj_api", "contacts", "contacts_add");
		}else{
			Encrypt.setMap(map, "mlgj_api", "contacts", "contacts_edit");
			map.put("subd[wab_id]",getIntent().getStringExtra("wab_id"));

		}
		map.put("user_id", SpUtil.getString("user_id", ""));
		map.put("session_key", SpUtil.getString("session_rndid", ""));
		map.put("subd[property_id]", SpUtil.getString("property_id", ""));
		map.put("subd[community_id]",SpUtil.getString("community_id", ""));
		map.put("subd[commpany_name]",edtCompanyName.getText().toString());
		map.put("subd[address]",edtAddress.getText().toString());
		map.put("subd[phone]",edtContactWay.getText().toString());
		map.put("subd[contacts]",edtName.getText().toString());
		map.put("save_token", save_token);
		Futil.xutils(Command.TextUrl, map, handler, -19);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.circle_phone){
			showSelectPictureMenu();
		}
	}
	/**
	 * Picking camera or gallery starts the matching activity for a result, which onActivityResult
	 * handles.
	 */
	public void showSelectPictureMenu(){
		new SelectDialog(context)
				.builder()
				.setCancelable(true)
				.setTitle("请选择操作")
				.setCanceledOnTouchOutside(true)
				.addSelectItem("相机", SelectDialog.SelectItemColor.Green,
						new SelectDialog.OnSelectItemClickListener() {

							@Override
							public void onClick(int which) {
								startCamera();
							}
						})
				.addSelectItem("图库", SelectDialog.SelectItemColor.Green,
						new SelectDialog.OnSelectItemClickListener() {

							@Override
							public void onClick(int which) {
								startAlbum();
							}
						}).show();
	}
	//调用相册代码
	private void startAlbum() {
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	//相机回调码
	private final int CAMERA_WITH_DATA = 1;
	/**
	 * These request codes must stay distinct, because onActivityResult routes results by them
	 * alone; TMP_PATH must match the file name startCamera writes, since the camera branch
	 * rebuilds the path from it.
	 */
	private static final int FLAG_CHOOSE_IMG=2;
	private static final int FLAG_MODIFY_FINISH=3;
	public static final String TMP_PATH="temp.jpg";

	//调用相机代码
	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file on external storage instead of returning
		// it in the result intent.
		Uri uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A URI with an authority is resolved to a file path through the DATA column; otherwise
		// its own path is used. Either way the crop screen opens and reports back under
		// FLAG_MODIFY_FINISH.
		if(requestCode==FLAG_CHOOSE_IMG && resultCode==RESULT_OK){
			if(data!=null){
				Uri uri=data.getData();
				String path=null;
				if(!TextUtils.isEmpty(uri.getAuthority())){
					Cursor cursor=getContentResolver().query(uri,new String[]{MediaStore.Images.Media.DATA},null,null,null);
					// A failed query stops here with a toast, so the cropper never opens with a
					// null path.
					if(cursor==null){
						Futil.showToast(context, "图片没找到");
						return;
					}
					try {
						// An empty result or a missing DATA column also stops; the finally block
						// still closes the cursor on these early returns.
						if(!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0){
							Futil.showToast(context, "图片没找到");
							return;
						}
						path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}

					Intent intent=new Intent(this,CutPictureAty.class);
					intent.putExtra("path",path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);

				}else{
					Intent intent=new Intent(this,CutPictureAty.class);
					intent.putExtra("path",uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);

				}
			}
		}else if(requestCode==FLAG_MODIFY_FINISH && resultCode==RESULT_OK){
			if(data!=null){
				// The cropper returns the path of its output file; decodeFile yields null if the
				// file cannot be decoded, which leaves the avatar blank.
				Bitmap bm=BitmapFactory.decodeFile(data.getStringExtra("path"));
				circlePhone.setImageBitmap(bm);
			}
		}
		// This is a separate if, not part of the chain above, and it only proceeds on RESULT_OK.
		if(requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK){
			startCropImageActivity(Environment.getExternalStorageDirectory()
					+ "/"+TMP_PATH);
		}
	}
	private void startCropImageActivity(String path) {
		Intent intent=new Intent(this,CutPictureAty.class);
		intent.putExtra("path",path);
		startActivityForResult(intent,FLAG_MODIFY_FINISH);
	}
	/**
	 * File URIs give their path directly, others are looked up through the content resolver, and a
	 * failed lookup becomes null.
	 */
	public String getFilePath(Uri uri) {
		try {
			if(uri.getScheme().equals("file")) {
				return uri.getPath();
			}
			else {
				return getFilePathByUri(uri);
			}
		}
		catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Queries every column and returns the second column (index 1) of the first row, so the result
	 * depends on the provider's column order; a null cursor or empty result throws
	 * FileNotFoundException.
	 */
	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return cursor.getString(1);
		} finally {
			cursor.close();
		}
	}

}
