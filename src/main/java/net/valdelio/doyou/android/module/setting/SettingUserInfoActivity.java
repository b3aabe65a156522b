/*
 * Drives the screen where the signed-in user views and edits their profile. At start it shows the
 * locally stored user's nickname, avatar and device model, then asks UserService for the full
 * detail and binds it to the rows. Row taps open popups, dialogs or the keyboard to edit gender,
 * birthday, profession, address and text fields. A new avatar is taken with the camera or the
 * album, cropped, and written to a per-user temp file. Saving builds a ModifyUserInfoParameter
 * holding only fields that differ from localUserDetail, sends it, and on success merges the
 * returned UserBasic back and replaces the application's LocalUser.
 */
package net.valdelio.doyou.android.module.setting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.dialog.CustomPopupWindow;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.UserBasic;
import net.valdelio.doyou.android.data.auto.UserDetail;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.setting.assist.ProfessionView;
import net.valdelio.doyou.android.module.setting.assist.ProvinceView;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class SettingUserInfoActivity extends SettingBaseActivity implements View.OnClickListener
{
	private ImageView imageAvatar;
	private EditText nicknameEdit;
	private TextView devicetypeEdit;
	private TextView genderTextView;
	private TextView birthdayTextView;
	private TextView professionEdit;
	private TextView addressEdit;
	private EditText signatureEdit;

	public CustomPopupWindow avatarpopup;
	private CustomPopupWindow genderpopup;

	/**
	 * Per-user temp path for the cropped avatar; set only in initData when a local user with an id
	 * exists, so a null value makes both avatar pickers and cropping do nothing.
	 */
	protected File avatarFile;
	/**
	 * Set after a crop is written to avatarFile, cleared on a successful save, and set again by
	 * errorRequestResult when a failed save carried avatar bytes; modifyUserInfoDo reads the file
	 * only while this is true.
	 */
	private boolean bAvatarChanged = false;

	private ProfessionView professionView;
	private ProvinceView proviceView;
	private CustomDialog professionDialog, proviceDialog;

	/**
	 * The parameter of the latest save, kept so errorRequestResult can tell whether that save
	 * included avatar data.
	 */
	private ModifyUserInfoParameter modifyUserInfoParameter;

	protected Handler handler;
	/**
	 * Server copy of the profile, used as the baseline that the set* helpers diff against; stays
	 * null until getUserDetail succeeds or a save succeeds.
	 */
	protected UserDetail localUserDetail;
		
	/**
	 * Static, so it survives across instances; setDeviceModel compares the device-type row against
	 * it to decide whether the model changed.
	 */
	private static String phoneModel = null;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState)
	{
		super.onCreateUnsafe(savedInstanceState);
		// initView must run first, because initData fills the views that initView looks up.
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView()
	{
		setContentView(R.layout.activity_setting_userinfo);
		initTopBanner(R.string.userinfo);

		// Created here, on the thread running initView; every later UI update from service
		// callbacks is posted through it.
		handler = new Handler();

		hideImageMiddle();

		showRightButton();

		View view = this.findViewById(R.id.tbrow_avatar);
		if (view != null)
		{
			imageAvatar = (ImageView) view
					.findViewById(R.id.image_avatar);
		}

		nicknameEdit = (EditText) findViewById(R.id.text_nickname);
		devicetypeEdit = (TextView) findViewById(R.id.text_device_type);
		genderTextView = (TextView) findViewById(R.id.text_gender);
		birthdayTextView = (TextView) findViewById(R.id.text_birthday);
		professionEdit = (TextView) findViewById(R.id.text_profession);
		addressEdit = (TextView) findViewById(R.id.text_address);
		signatureEdit = (EditText) findViewById(R.id.text_signature);

		// Routes taps on every editable row to onClick, which dispatches on the view id.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tbrow_avatar,
				R.id.tbrow_nickname, R.id.tbrow_gender, R.id.tbrow_birthday,
				R.id.tbrow_profession, R.id.tbrow_address, R.id.tbrow_signature);	
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		SharedApplication sharedApp = SharedApplication.getInstance();
		LocalUser localUser = sharedApp.getLocalUser();
		// Without a local user id nothing is loaded and avatarFile stays null, which disables
		// avatar picking.
		if( null != localUser && null != localUser.id )
		{
			initUserData(localUser);
			getUserDetail( localUser.id );

			// 存储临时头像信息
			avatarFile = new File(CacheUtils.getCurrentUserTempAvatar(localUser.id));
		}
	}

	private void getUserDetail( final Long userId)
	{
		UserService.getUserDetail(this, userId, new ServiceRequester()
		{
			@Override
			public void onErrorUnsafe( String paramString )
			{
				super.onErrorUnsafe( paramString );
				SharedApplication.makeLongToast( R.string.tip_notice_error );		
			}
			
			@Override
			public void onResultUnsafe( ResultEx result )
			{
				if( result.isSuccess() )
				{
					localUserDetail = (UserDetail) result.getResultObject(UserDetail.class);
					// A successful reply with no body still gives a baseline detail carrying the
					// local id, but nothing is rebound, so the views keep the LocalUser values.
					if( localUserDetail == null )
						{
							localUserDetail = new UserDetail();
							localUserDetail.id = SharedApplication.getInstance().getLocalUser().id;
						}else
						{
							getUserDetailSuccess( localUserDetail);			
						}									
				}
			}			
		});
	}
	private void getUserDetailSuccess(final UserDetail detail)
	{
		// Binding goes through the handler so the views are touched on the handler's thread
		// whatever thread delivers the service result.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				bindUserData(detail);
			}
		});
	}

	private void initUserData( LocalUser localUser )
	{
		// A drawable already held by LocalUser is shown directly; otherwise the avatar is loaded
		// with the small default as fallback.
		if (localUser.avatar != null && imageAvatar != null)
		{
			imageAvatar.setImageDrawable(localUser.avatar);
		}
		else if (imageAvatar != null)
		{
			CommonUtils.loadUserAvatar(imageAvatar, null, localUser, this.getDefaultSmallAvatar());
		}
		
		setViewText( R.id.text_nickname, localUser.nickname);
		// Falls back to a fixed label when the model is unknown, so the row and the later
		// comparison in setDeviceModel never see null.
		phoneModel = (DeviceUtils.getDeviceModel() == null? "NoPhoneModel"
				: DeviceUtils.getDeviceModel());
		setViewText(R.id.text_device_type, phoneModel);
	}

	public void bindUserData(UserDetail changeUserDetail)
	{
		if ( null != changeUserDetail )
		{
			// The avatar is reloaded only when the detail has a URL; otherwise the image set by
			// initUserData stays.
			if ( changeUserDetail.avatarUrl != null && imageAvatar != null )
			{					
				CommonUtils.loadUserAvatar(getApplicationContext(), changeUserDetail.authType, null,
						new LazyImageLoader(), imageAvatar, changeUserDetail.avatarUrl, null,
							 getDefaultSmallAvatar(), false, false);
			}

			setViewText(R.id.text_nickname, changeUserDetail.nickname);

			// Gender is applied only when present, so the text view keeps a null tag and shows
			// nothing for users without one.
			if (changeUserDetail.gender != null )
			{
				this.setGender(changeUserDetail.gender);
			}
			setViewText(R.id.text_birthday, changeUserDetail.birthday);
			setViewText(R.id.text_profession, changeUserDetail.profession);
			setViewText(R.id.text_address, changeUserDetail.region);
			setViewText(R.id.text_signature, changeUserDetail.signature);
		}
	}

	private void setViewText(int viewId, String textString)
	{
		TextView view = (TextView) findViewById(viewId);
		// A null value leaves the view's current text unchanged instead of clearing it.
		if (view != null && textString != null )
		{
			view.setText(StrUtils.valueOf(textString));
		}
	}

	public void showRightButton()
	{
		this.showImageRight();
		getImageRight().setImageResource(R.drawable.topmenu_save);
		getImageRight().setOnClickListener(this);
	}

	private void setGender(int gender)
	{
		if ( null != genderTextView)
		{
			// The tag keeps the numeric code so setGenderParam and gendorListener can compare
			// against it; the text shows the localized name.
			genderTextView.setText(UserSummary.Gender.parseCode(gender).localizedName);
			genderTextView.setTag(gender);
		}
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.tbrow_avatar){
			showAvatarPopup();
		}
		else if (id == R.id.tbrow_nickname){
			// The nickname field only becomes editable by touch after its row is tapped; the
			// cursor is then placed after the last character.
			nicknameEdit.setFocusableInTouchMode(true);
			showSoftInput(nicknameEdit);
			nicknameEdit.setSelection(nicknameEdit.length());
		}
		else if (id == R.id.tbrow_gender){
			// Choosing gender takes focus away from the nickname field.
			nicknameEdit.setFocusable(false);
			nicknameEdit.setFocusableInTouchMode(false);
			showGendorPopup();
		}
		else if (id == R.id.tbrow_birthday){
			showDateDialog();
		}
		else if (id == R.id.tbrow_profession){
			showProfessionDialog();
		}
		else if (id == R.id.tbrow_address){
			showAddressDialog();
		}
		else if (id == R.id.tbrow_signature){
			showSoftInput(signatureEdit);
			signatureEdit.setSelection(signatureEdit.length());
		}
		else if (v == this.getImageRight()){
			// The save button stays disabled until modifySuccess, errorRequestResult or the
			// nothing-changed check re-enables it.
			this.getImageRight().setEnabled(false); // 保存过程中不可再次提交
			modifyUserInfoParameter = new ModifyUserInfoParameter();
			setModifyParamer(localUserDetail,modifyUserInfoParameter);
			modifyUserInfoDo(modifyUserInfoParameter);
		}
	}

	private void showAddressDialog(){
		// A new view and dialog are built on every tap; CustomOnClickListener tells the dialogs
		// apart by comparing against proviceDialog and professionDialog, so these fields must hold
		// the dialog being shown.
		proviceView = new ProvinceView(this);
		CustomOnClickListener listener = new CustomOnClickListener();
		proviceDialog = new CustomDialog(this);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder( this );
		customBuilder.setTitle(R.string.province_title)
		.setCotentView(proviceView)
		.setPositiveButton(R.string.confirm, listener)
		.setNegativeButton(R.string.cancel, listener);
		proviceDialog = customBuilder.create();
		proviceDialog.show();
	}

	private void showProfessionDialog(){
		professionView = new ProfessionView(this);
		CustomOnClickListener listener = new CustomOnClickListener();
		professionDialog = new CustomDialog(this);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder( this );
		customBuilder.setTitle(R.string.profession_title)
		.setCotentView(professionView)
		.setPositiveButton(R.string.confirm, listener)
		.setNegativeButton(R.string.cancel, listener);
		professionDialog = customBuilder.create();
		professionDialog.show();
	}

	class CustomOnClickListener extends DialogInterfaceSafeOnClickListener
	{
		@Override
		public void onClickUnsafe(DialogInterface paramDialogInterface,
				int paramInt)
		{
			switch (paramInt) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only a non-blank choice is copied into the row; a blank one leaves the previous
				// text and still closes the dialog.
				if( paramDialogInterface == professionDialog ){
					String addresString = professionView.getContentString();
					if( addresString != null && addresString.trim().length() != 0)
					{
						if( null != professionEdit )
							professionEdit.setText( professionView.getContentString() );
					}
				}
				if( paramDialogInterface == proviceDialog ){
					String addresString = proviceView.getContentString();
					if( addresString != null && addresString.trim().length() != 0)
					{
						if( null != addressEdit )
							addressEdit.setText( proviceView.getContentString() );
					}
				}
				// Every button, confirming or not, ends by dismissing the dialog.
				paramDialogInterface.dismiss();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				paramDialogInterface.dismiss();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				paramDialogInterface.dismiss();
				break;
			default:
				paramDialogInterface.dismiss();
				break;
			}
		}
	}

	/**
	 * 显示头像选择框
	 */
	public void showAvatarPopup()
	{
		// The popup is built once and reused; later taps only show it again if it is hidden.
		if (avatarpopup == null)
		{
			avatarpopup = new CustomPopupWindow(this);
			avatarpopup.setData(getAvatarPopupData(), avatarListener);
			avatarpopup.show();
		}
		else if (avatarpopup != null && !avatarpopup.isShowing())
		{
			avatarpopup.show();
		}
	}
	/**
	 * 显示性别选择框
	 */
	private void showGendorPopup()
	{
		if (genderpopup == null)
		{
			genderpopup = new CustomPopupWindow(this);
			genderpopup.setData(getGenderPopupData(), gendorListener);
			genderpopup.show();
		}
		else if (genderpopup != null && !genderpopup.isShowing())
		{
			genderpopup.show();
		}
	}

	/**
	 * 选择头像监听类
	 */
	AdapterView.OnItemClickListener avatarListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// The cancel entry is recognised by the id given in getAvatarPopupData; it sits at
			// position 2, which the switch ignores.
			if (v.getId() == R.string.cancel)
			{
				avatarpopup.dismiss();
			}
			// Positions follow the order of getAvatarPopupData: 0 is camera, 1 is album.
			switch (position)
			{
			case 0:
				getAvatarFromCamera();
				avatarpopup.dismiss();
				break;
			case 1:
				getAvatarFromAlbum();
				avatarpopup.dismiss();
				break;

			}
		}
	};

	/**
	 * 选择性别监听类
	 */
	AdapterView.OnItemClickListener gendorListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			if( genderpopup != null)
			{
				if (v.getId() == R.string.cancel)
				{
					genderpopup.dismiss();
				}
				else
				{
					if(localUserDetail != null)
					{
						// The gender code is position plus one, so position 0 gives 1 and position
						// 1 gives 2; picking the gender already in the tag just closes the popup.
						if(genderTextView != null && Integer.valueOf(position + 1).equals(genderTextView.getTag()))
							genderpopup.dismiss();
						else{
							genderpopup.dismiss();
							setGender(position + 1);
						}
					}else{
						genderpopup.dismiss();
						setGender(position + 1);
					}
				}
			}
		}
	};

	public void setModifyParamer(UserDetail detail, ModifyUserInfoParameter param)
	{

		// With no baseline, an empty detail makes every non-empty field count as changed.
		if( detail == null)
		{
			detail = new UserDetail();
		}
		setNickName(detail,param);
		setGenderParam(detail,param);
		setBirthday(detail,param);
		setDeviceModel(detail,param);
		setProfession(detail,param);
		setAddress(detail,param);
		setSignature(detail,param);	
	}
	
	private void setNickName(UserDetail detail, ModifyUserInfoParameter param)
	{
		if( nicknameEdit != null)
		{
			String nickname = nicknameEdit.getText().toString().trim();
			// Comparison ignores case, so changing "Tom" to "tom" is not sent; an empty field is
			// never sent, so a nickname cannot be cleared here.
			if( nickname.length() > 0 &&
					(detail.nickname == null || !detail.nickname.equalsIgnoreCase(nickname))
				)
				param.nickname = nickname;
		}
	}

	
	
	private void setGenderParam( UserDetail detail, ModifyUserInfoParameter param )
	{
		if( genderTextView != null )
		{
			// The tag is null when no gender was ever set, in which case a null gender is written
			// to the parameter.
			Integer gender = (Integer) genderTextView.getTag();
			if( detail.gender == null ||
					detail.gender != gender )
				param.gender = gender;
		}
	}

	private void setBirthday(UserDetail detail , ModifyUserInfoParameter param)
	{
		if( birthdayTextView != null )
		{
			String birthday = birthdayTextView.getText().toString().trim();
			if( birthday.length() > 0 &&
					(detail.birthday == null || !detail.birthday.equalsIgnoreCase(birthday) )
				)
				param.birthday = birthday;
		}
	}

	private void setDeviceModel(UserDetail detail , ModifyUserInfoParameter param)
	{
		if( devicetypeEdit != null )
		{
			String deviceName = devicetypeEdit.getText().toString().trim();
			// devicetypeEdit shows phoneModel, so this only sends a value when the row text
			// differs from it.
			if( deviceName.length() > 0  &&  ! deviceName.equals(phoneModel) )
				param.deviceModel = deviceName;
		}
	}

	private void setProfession(UserDetail detail , ModifyUserInfoParameter param)
	{
		if( professionEdit != null )
		{
			// Unlike nickname and birthday, profession, address and signature are compared without
			// trimming.
			String profession = professionEdit.getText().toString();
			if( profession.length() > 0  &&
					(detail.profession == null || !detail.profession.equalsIgnoreCase(profession))
				)
				param.profession = profession;
		}
	}

	private void setAddress(UserDetail detail , ModifyUserInfoParameter param)
	{
		if( addressEdit != null )
		{			
			String address = addressEdit.getText().toString();
			if( address.length() > 0
				&& ( detail.region == null  ||  ! detail.region.equalsIgnoreCase(address) )
				)
				param.area = address;
		}
	}

	private void setSignature(UserDetail detail , ModifyUserInfoParameter param)
	{
		if( signatureEdit != null )
		{
			String signature = signatureEdit.getText().toString();
			if( signature.length() > 0  &&
				(detail.signature == null || !detail.signature.equalsIgnoreCase(signature) )
			)
				param.signature = signature;
		}
	}
	
	protected void modifyUserInfoDo( final ModifyUserInfoParameter parameter )
	{
		if ( null == parameter )
		{
			SharedApplication.makeShortToast(R.string.tip_modify_userinfo_failed);
			return;
		}

		// The parameter is finished and sent from a runnable posted to the handler, which also
		// lets the nothing-changed branch re-enable the button on that thread.
		handler.post( new SafeRunnable()
		{
			@Override
			public void runUnsafe()
			{
				// The session token is attached just before sending, after the diff was built.
				parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
				// 设置头像
				if( bAvatarChanged && null != avatarFile && avatarFile.exists() )
				{
					byte[] avatorBytes = getAvatarData(avatarFile);
					if( null != avatorBytes )
					{
						parameter.avatarData = avatorBytes;
						parameter.fileType = 2;	
					}
				}
				
				// When none of the listed fields were filled, no request is made and the save
				// button is simply re-enabled.
				if( parameter.area == null && parameter.avatarData == null && parameter.birthday == null &&
					parameter.fileType == null && parameter.gender == null && parameter.nickname == null &&
					parameter.profession == null && parameter.signature == null 
					){
					getImageRight().setEnabled(true);
					return;
				}
				
				// 请求设置
				UserService.modifyUserInfo( SettingUserInfoActivity.this, parameter, new ServiceRequester()
				{
					@Override
					public void onTimeoutUnsafe()
					{						
						errorRequestResult();
					}
					
					@Override
					public void onErrorUnsafe( String paramString )
					{						
						errorRequestResult();
					}
					
					@Override
					public void onResultUnsafe( ResultEx result )
					{
						if( result.isSuccess() )
						{
							// A successful reply whose body cannot be read as UserBasic is passed
							// as null, which modifySuccess treats as a failure.
							UserBasic userBasic = (UserBasic) result.getResultObject(UserBasic.class);
							modifySuccess(userBasic);										
						}else
						{						
							errorRequestResult();												
						}					
					}			
				});	
			}			
		});		
	}

	public void modifySuccess(final UserBasic userBasic)
	{
		// A missing UserBasic is handled exactly like a failed request.
		if ( null == userBasic )
		{
			errorRequestResult();
			return;
		}
		
		// The pending avatar is cleared at once; the UI updates run later through the handler.
		bAvatarChanged = false;
		SharedApplication.makeShortToast(R.string.tip_modify_userinfo_success);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getImageRight().setEnabled(true);

				SharedApplication app = SharedApplication.getInstance();
				LocalUser existingLocalUser = app.getLocalUser();
				if( null == localUserDetail ){
					localUserDetail = new UserDetail();
					if( null != existingLocalUser ){
						localUserDetail.id = existingLocalUser.id;	
					}
				}
				// A fresh LocalUser carries only the returned avatar URL and nickname; it replaces
				// the application's user after bindUserData shows the merged detail, and
				// notifyUserChanged is then told whether the avatar URL changed.
				LocalUser localUser = new LocalUser();

				// 是否需要update头像
				boolean bNeedUpdateAvatar = false ;
				if( null != userBasic.avatarUrl ){
					localUserDetail.avatarUrl  = userBasic.avatarUrl;
					// 需要存至LocalUser
					localUser.avatarUrl = localUserDetail.avatarUrl;

					// An avatar update is flagged only when a previous local user exists and its
					// URL differs, e.g. old URL null and new URL set gives true.
					bNeedUpdateAvatar = null != existingLocalUser && StrUtils.notEqual(existingLocalUser.avatarUrl, userBasic.avatarUrl);
				}
				// 需要存至LocalUser
				if( null != userBasic.nickname ){
					localUserDetail.nickname  = userBasic.nickname;
					localUser.nickname = localUserDetail.nickname;
				}

				// 需要存至localUserDetail
				if(  null != userBasic.gender ){
					localUserDetail.gender = userBasic.gender;
				}
				if(  null != userBasic.birthday ){
					localUserDetail.birthday = userBasic.birthday;
				}
				if(  null != userBasic.profession ){
					localUserDetail.profession = userBasic.profession;
				}
				if(  null != userBasic.region ){
					localUserDetail.region = userBasic.region;
				}
				if(  null != userBasic.signature ){
					localUserDetail.signature = userBasic.signature;
				}
				
				// 显示最新用户信息
				bindUserData(localUserDetail);
				// 更新用户信息
				app.setLocalUser(localUser);

				// 更新界面头像信息
				notifyUserChanged( bNeedUpdateAvatar, "modify_avatar" );
			}
		});
		
		// The temp avatar is deleted right after posting, because its bytes were already sent.
		if( null != avatarFile && avatarFile.exists() )
			FileUtils.deleteFile(avatarFile);
	}
	
	private void errorRequestResult()
	{
		// When this save carried an avatar, marks it as pending again. The next save then re-reads
		// avatarFile, if it still exists, and sends it.
		if( null != modifyUserInfoParameter && null != modifyUserInfoParameter.avatarData )
			bAvatarChanged = true;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				SharedApplication.makeShortToast(R.string.tip_modify_userinfo_failed);
				getImageRight().setEnabled(true);
			}			
		});		
	}


	public byte[] getAvatarData(File avator){
		byte[] buffer = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = null;
		// Reads the file in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452.
		byte[] b = new byte[1024];
		int n;
		try {
			in = new FileInputStream(avator);
			while ((n = in.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			// On any open or read failure buffer stays null, so modifyUserInfoDo sends no avatar.
			buffer = bos.toByteArray();
		}catch (FileNotFoundException e) {
			L.e("avatar file not find");
			e.printStackTrace();
		}catch (IOException e) {
			L.e("avatar open file IO error");
		}finally{
			try {
				if (in != null) {
					in.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				L.e("avator close file IO errOR");
			}
		}
		return buffer;
	}
	/**
	 * 选择头像弹出框数据
	 */
	private List<PopupObject> getAvatarPopupData()
	{
		// Item order fixes the positions read by avatarListener.
		List<PopupObject> data = new ArrayList<PopupObject>();
		PopupObject popupEntity0 = new PopupObject();
		popupEntity0.setPopupImageRes(R.drawable.popup_photo);
		popupEntity0.setPopupTextRes(R.string.avatar_fromcamera);
		data.add(popupEntity0);

		PopupObject popupEntity1 = new PopupObject();
		popupEntity1.setPopupImageRes(R.drawable.popup_album);
		popupEntity1.setPopupTextRes(R.string.avatar_fromalbum);
		data.add(popupEntity1);

		PopupObject popupEntity2 = new PopupObject();
		popupEntity2.setPopupImageRes(R.drawable.icon_cancel_normal);
		popupEntity2.setPopupTextRes(R.string.cancel);
		// Only the cancel entry gets an id, which the listeners check before using the position.
		popupEntity2.setId(R.string.cancel);
		data.add(popupEntity2);
		return data;
	}

	private List<PopupObject> getGenderPopupData()
	{
		List<PopupObject> data = new ArrayList<PopupObject>();
		PopupObject popupEntity0 = new PopupObject();
		popupEntity0.setPopupImageRes(R.drawable.male);
		popupEntity0.setPopupTextRes(R.string.gender_male);
		data.add(popupEntity0);

		PopupObject popupEntity1 = new PopupObject();
		popupEntity1.setPopupImageRes(R.drawable.female);
		popupEntity1.setPopupTextRes(R.string.gender_female);
		data.add(popupEntity1);

		PopupObject popupEntity2 = new PopupObject();
		popupEntity2.setPopupImageRes(R.drawable.icon_cancel_normal);
		popupEntity2.setPopupTextRes(R.string.cancel);
		popupEntity2.setId(R.string.cancel);
		data.add(popupEntity2);
		return data;
	}

	//显示日期对话框
	private void showDateDialog()
	{
		Calendar c = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				// DatePicker months start at 0, so March arrives as 2 and the text reads like
				// "1990-3-5" with no zero padding.
				month = month + 1;
				String dateString = new StringBuilder().append(year).append("-")
						.append(month).append("-")
						.append(day).toString();

				Calendar calendar = Calendar.getInstance();
				int calandarYear = calendar.get(Calendar.YEAR);
				int calandarMonth = calendar.get(Calendar.MONTH) + 1;
				int calandarDay = calendar.get(Calendar.DAY_OF_MONTH);
				// Dates after today are rejected with a toast and leave the birthday text
				// unchanged; today itself is accepted.
				if( year > calandarYear ) {
					SharedApplication.makeShortToast(R.string.tip_error_birthday);
				}
				else if( year == calandarYear ){
					if( month > calandarMonth ){
						SharedApplication.makeShortToast(R.string.tip_error_birthday);
						return ;
					}

					if( month == calandarMonth &&  day > calandarDay ){
						SharedApplication.makeShortToast(R.string.tip_error_birthday);
						return ;
					}else
						birthdayTextView.setText(dateString);
				}else
					birthdayTextView.setText(dateString);

			}
		};

		// The picker opens on today's date, not on the stored birthday.
		Dialog dateDialog = new DatePickerDialog(this,listener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	/**
	 * 从相机处获取头像
	 */
	public void getAvatarFromCamera()
	{
		if (avatarFile != null)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight into avatarFile, which onActivityResult then passes to
			// the crop step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * 从相册处获取头像
	 */
	public void getAvatarFromAlbum()
	{
		if (avatarFile != null)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The album result comes back as a content URI in the returned intent's data.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 剪切图片
	 */
	public void doCopPhoto(Uri uri)
	{
		if (avatarFile != null)
		{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// Crops to a square and asks for a 183 by 183 bitmap.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 183);
			intent.putExtra("outputY", 183);
			intent.putExtra("noFaceDetection", true);
			// With return-data the cropped bitmap is delivered in the result extras under "data"
			// instead of being written to a file.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * 剪切图片之后调用
	 */
	public void cropSuccessed(Bitmap bitmap)
	{
		if (imageAvatar != null)
		{
			imageAvatar.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent)
	{
		// Activity.RESULT_OK is -1, so cancelled or failed pickers, cameras and crops are ignored.
		if (resultCode != -1)
		{
			return;
		}
		if (requestCode == 3)
		{
			Bundle extras = imageReturnIntent.getExtras();
			Bitmap bitmap = null;

			if (extras != null)
			{
				// The crop result may carry no bitmap; then the avatar stays unchanged and
				// bAvatarChanged is not set.
				bitmap = (Bitmap) extras.getParcelable("data");
				if (bitmap == null)
				{
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compressed as JPEG at quality 75 and written over avatarFile, so the file holds
				// exactly what the next save uploads.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				try
				{
					FileOutputStream fos = new FileOutputStream(avatarFile);
					baos.writeTo(fos);
					baos.flush();
					baos.close();
					fos.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				cropSuccessed(bitmap);
				// The flag is set even if writing the file failed; modifyUserInfoDo still checks
				// that the file exists before reading it.
				bAvatarChanged = true;
			}
		}
		else if( requestCode == 1 )
		{
			// Album picks go to the crop step with the URI the gallery returned.
			doCopPhoto(imageReturnIntent.getData());
		}
		else if(requestCode == 2)
		{
			// Camera shots were saved to avatarFile, so that file's URI is cropped.
			doCopPhoto(Uri.fromFile(avatarFile));
		}
	}

	@Override
	protected void onDestroyUnsafe()
	{
		// 删除临时头像
		if( null != avatarFile && avatarFile.exists() )
			FileUtils.deleteFile(avatarFile);
		// The temp avatar is removed before handing over to the base class, so an unsaved pick
		// does not outlive the screen.
		super.onDestroyUnsafe();
	}
}
