/*
 * Runs an image captcha in which the user answers each fetched image with one of three buttons.
 * setViews wires the buttons and starts a fetch, and each image is then decoded and shown in turn.
 * A tap appends one digit to the code and, after a short pause, shows the next image. Once the
 * code has one digit per image it is posted for checking: success hands the code to the target
 * fragment and closes the dialog, while failure shows a prompt from which the flow can be
 * restarted.
 */
package com.obdadex.roxs2.view.dialog;

import app.api.ApiUrls;
import app.callback.ConfirmAction;
import app.listener.ViewClickListener;
import app.collection.CollectionUtils;
import app.task2.TextJoins;
import com.lzy.okgo.model.Response;
import app.listeners.PromptActionClickListener;
import com.lzy.okgo.OkGo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.OkResult;
import com.obdadex.roxs2.model.Result;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class CaptchaDialog extends BaseCustomDialog
{

	/**
	 * Base64 images from the last fetch. The code's current length doubles as the index of the
	 * image being shown.
	 */
	private final List<String> mImageList = new ArrayList();

	private String mCode;
	private View directionBtn1_left;
	private View directionBtn3_center;
	private View directionBtn2_right;
	private ImageView imageView;

	/**
	 * True only while an image is shown and waiting for an answer, so extra taps during the pause
	 * between images are ignored.
	 */
	private boolean mTaping;

	private final ViewClickListener onClickListener = new ViewClickListener()
	{
		@Override
		public final void onViewClicked(View view)
		{
			int id = view.getId();
			// Maps each button to its digit: rox1 sends 0, rox2 sends 2 and rox3 sends 1.
			if (id == R.id.rox1)
			{
				CaptchaDialog.onTapCode(CaptchaDialog.this, "0");
			}
			else if (id == R.id.rox2)
			{
				CaptchaDialog.onTapCode(CaptchaDialog.this, "2");
			}
			else if (id == R.id.rox3)
			{
				CaptchaDialog.onTapCode(CaptchaDialog.this, "1");
			}
		}
	};

	public static final class Builder extends BaseEasyDialog.Builder<Builder> {
		public Builder(Context context) {
			super(context);
		}

		@Override // kale.ui.view.dialog.BaseEasyDialog.Builder
		public final EasyDialog createDialog() {
			return new CaptchaDialog();
		}
	}

	private void retryCaptcha(PromptDialog promptDialog, View view) {
		promptDialog.dismissAllowingStateLoss();
		getCaptchaImage();
	}

	private void nextImage() {
		int length = this.mCode.length();
		List<String> list = this.mImageList;
		// When every image has an answer, for example three images and code 021, the code is
		// submitted instead of showing another image.
		if (length == list.size()) {
			verifyCaptchaImage();
			return;
		}
		String str = list.get(this.mCode.length());
		// Drops any prefix up to the comma, as in a data URI, so only the Base64 payload is
		// decoded.
		if (str.contains(",")) {
			str = str.split(",")[1];
		}

		this.imageView.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(str,Base64.DEFAULT),0,Base64.decode(str,Base64.DEFAULT).length));
		this.mTaping = true;
		setAnim();
	}

	private void verifyCaptchaImage() {
		String url = ApiUrls.CAPTCHA_URL;
		((PostRequest) ((PostRequest) new PostRequest<>(url).tag(this)).params("img_code", this.mCode, new boolean[0])).execute(new ConfirmAction<Result<OkResult>>(getActivity()) {
					@Override
					public final void onSuccess(Response<Result<OkResult>> response) {
						// An is_ok of 1 means the code was accepted; any other value, like a
						// network error, leads to the failure prompt.
						if (response.body.data.is_ok == 1) {
							CaptchaDialog captchaDialog = CaptchaDialog.this;
							captchaDialog.setData(captchaDialog.mCode);
							CaptchaDialog.this.dismissAllowingStateLoss();
							return;
						}
						CaptchaDialog.showVerificationFailed(CaptchaDialog.this);
					}

					@Override
					public final void onError(Response<Result<OkResult>> response) {
						super.onError(response);
						CaptchaDialog.showVerificationFailed(CaptchaDialog.this);
					}
				});
	}

	private void popupVerificationFailed()
	{
		FragmentActivity activity = getActivity();
		// Skips the prompt when the dialog is no longer attached to an activity.
		if (activity != null)
		{
			PromptDialog.Builder builder = new PromptDialog.Builder(activity);
			builder.setMessage(getString(R.string.verification_failed_please_try_again));
			PromptDialog alert = (PromptDialog) builder.build();
			alert.setCancelable(false);
			// The prompt cannot be cancelled, so the user must confirm it. retryCaptcha, reachable
			// through onRetryClicked, dismisses it and fetches a fresh captcha.
			alert.setPositiveButton(getString(R.string.oks), new PromptActionClickListener(this, 7, alert));
			alert.show(getFragmentManager());
		}
	}

	private void setAnim()
	{
		this.imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.custom_circle));
	}

	private void clearAnim()
	{
		this.imageView.clearAnimation();
	}

	public static void onTapCode(CaptchaDialog captchaDialog, String str)
	{
		captchaDialog.tapArea(str);
	}

	private void tapArea(String str)
	{
		if (!this.mTaping)
		{
			return;
		}
		// Appends this tap's digit, then blocks further taps and blanks the image until the next
		// one is shown 500 ms later.
		this.mCode = TextJoins.concat(new StringBuilder(), this.mCode, str);
		this.mTaping = false;
		clearAnim();
		this.imageView.setImageResource(0);
		this.imageView.postDelayed(new Runnable()
		{
			@Override // java.lang.Runnable
			public void run()
			{
				CaptchaDialog.advanceImage(CaptchaDialog.this);
			}
		}, 500L);
	}

	private void getCaptchaImage()
	{
		// Resets the answer before fetching, because the code's length selects which image
		// nextImage shows.
		this.mCode = "";
		this.mTaping = false;
		String url = ApiUrls.CAPTCHA_URL;
		((GetRequest) new GetRequest<>(url).tag(this)).execute(new ConfirmAction<Result<List<String>>>(getActivity())
		{
			@Override
			public final void onSuccess(Response<Result<List<String>>> response)
			{
				List<String> list = response.body.data;
				// An empty or missing list leaves the dialog waiting with no image.
				if (CollectionUtils.isEmpty(list))
				{
					return;
				}
				CaptchaDialog.getImageList(CaptchaDialog.this).clear();
				CaptchaDialog.getImageList(CaptchaDialog.this).addAll(list);
				CaptchaDialog.advanceImage(CaptchaDialog.this);
			}
		});
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void bindViews(View view)
	{
		this.directionBtn1_left = view.findViewById(R.id.rox1);
		this.directionBtn2_right = view.findViewById(R.id.rox3);
		this.directionBtn3_center = view.findViewById(R.id.rox2);
		this.imageView = (ImageView) view.findViewById(R.id.img_masking);
	}

	public static void showVerificationFailed(CaptchaDialog captchaDialog) {
		captchaDialog.popupVerificationFailed();
	}

	public static List getImageList(CaptchaDialog captchaDialog) {
		return captchaDialog.mImageList;
	}

	public static String getCode(CaptchaDialog captchaDialog) {
		return captchaDialog.mCode;
	}

	public static void onRetryClicked(CaptchaDialog captchaDialog, PromptDialog promptDialog, View view) {
		captchaDialog.retryCaptcha(promptDialog, view);
	}

	public static void advanceImage(CaptchaDialog captchaDialog) {
		captchaDialog.nextImage();
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog, kale.ui.view.dialog.EasyDialog, androidx.fragment.app.Fragment
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels requests still tagged with this dialog.
		OkGo.getInstance().cancelTag(this);
		this.imageView.clearAnimation();
	}

	public void setData(String str)
	{
		// Without a target fragment the code is not delivered anywhere.
		if (getTargetFragment() == null)
		{
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("img_code", str);
		// Delivers the code as if from an activity result, with request code 1000 and result code
		// -1, which is Activity.RESULT_OK.
		getTargetFragment().onActivityResult(1000, -1, intent);
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public void setViews()
	{
		this.directionBtn1_left.setOnClickListener(this.onClickListener);
		this.directionBtn2_right.setOnClickListener(this.onClickListener);
		this.directionBtn3_center.setOnClickListener(this.onClickListener);
		getCaptchaImage();
	}

	@Override // kale.ui.view.dialog.BaseCustomDialog
	public int getLayoutResId()
	{
		return R.layout.popup_captcha;
	}
}
