/*
 * Binds chat messages to two row layouts: messages sent by this side use the right-hand layout,
 * and all others use the left-hand layout. Text messages show their content directly. Image
 * messages are loaded asynchronously and inserted into the text view as an ImageSpan that opens
 * PhotoActivity when tapped. One adapter-wide success flag sets the status line of every sent
 * image message, and the failure state's retry tap calls back into ChatActivity. Timestamps are
 * shown as month/day and time for the current year, or as the year alone for older messages.
 */
package com.weltemex.onecard_backstage.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.MessageInfo;
import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.PhotoActivity;
import com.weltemex.onecard_backstage.util.AndroidUtils;
import com.weltemex.onecard_backstage.util.OptionsUtil;
import com.weltemex.onecard_backstage.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 发送消息和对方消息的适配器
 * 
 */
public class ChatMsgAdapter extends BaseAdapter {

	private List<MessageInfo> messageInfos;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared by all sent image rows: "0" hides the status, "1" shows 正在发送, and "2" shows a failure
	 * text with a retry tap. Any other value leaves the status hidden.
	 */
	private String success = "0";

	// 设置当前全局发送状态
	public void setSuccess(String success) {
		this.success = success;
	}

	public ChatMsgAdapter(Context context, List<MessageInfo> messageInfos) {
		mContext = context;
		this.messageInfos = messageInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0, with direction "N" and isMain "yes", must match the layout choice in getView, so
		// a recycled view always has the layout its row needs.
		MessageInfo messageInfo = messageInfos.get(position);
		if (messageInfo.getDirection().equals("N") && messageInfo.getIsMain().equals("yes")) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final MessageInfo message = messageInfos.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (message.getDirection().equals("N") && message.getIsMain().equals("yes")) {
				// 发送
				convertView = mInflater.inflate(R.layout.right_chatting_item,
						null);
				viewHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				viewHolder.sendStatus = (TextView) convertView
						.findViewById(R.id.send_fail);
			} else {
				// 接收
				convertView = mInflater.inflate(R.layout.left_chatting_item,
						null);
				viewHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				viewHolder.sendStatus = (TextView) convertView
						.findViewById(R.id.send_fail);
			}
			viewHolder.messageTxt = (TextView) convertView
					.findViewById(R.id.message_txt);
			viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default head icon is set first so a recycled row never keeps another sender's
		// avatar; only "N" messages then load the doctor's image over it.
		viewHolder.userIcon.setImageResource(R.drawable.user_head_icon);
		if (message.getDirection().equals("N")) {
			ImageLoader.getInstance().displayImage(message.getImageDoctor(),
					viewHolder.userIcon, OptionsUtil.getCircleOption());
		}
		viewHolder.sendStatus.setVisibility(View.GONE);
		viewHolder.dateTxt.setText("");
		// createTime is a millisecond timestamp kept as a string; an empty value or the literal
		// "null" leaves the date blank.
		if (!StringUtils.isEmpty(message.getCreateTime())
				&& !message.getCreateTime().equals("null")) {
			viewHolder.dateTxt.setText(getFormatedDateTime(Long.parseLong(message
					.getCreateTime())));
		}
		// Cleared because a recycled view may still show the previous message, open its picture
		// on a tap, or await its picture.
		viewHolder.messageTxt.setText("");
		viewHolder.messageTxt.setOnClickListener(null);
		viewHolder.messageTxt.setTag(null);
		// 判断消息类型
		if (message.getType().equals("1")) {
			ImageSize targetSize = new ImageSize(200, 200);// 将需要加载的图片实现设置好宽高，若设置太大则利用缩放的宽高
			if (AndroidUtils.isHttpImg(message.getContent())) {
				setImg(message.getContent(), targetSize, viewHolder.messageTxt);
			} else {
				setImg("file:///" + message.getContent(), targetSize,
						viewHolder.messageTxt);
			}
			if (message.isSend()) {
				if (success.equals("0")) {
					viewHolder.sendStatus.setVisibility(View.GONE);
				} else if (success.equals("1")) {
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setText("正在发送");
				} else if (success.equals("2")) {
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setText("发送失败，重新发送");
					// The retry tap passes this row's position to ChatActivity.operation, so
					// mContext must be a ChatActivity.
					viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							((ChatActivity) mContext).operation(position);
						}
					});
				}

			}
		} else {
			viewHolder.messageTxt.setText(message.getContent());
		}
		return convertView;
	}

	/**
	 * 聊天列表时间显示
	 * 
	 * @param dateTime 当前消息发送时间
	 * @return
	 */
	public static String getFormatedDateTime(long dateTime) {
		// The full date string is formatted first, and then parts of it are cut out by character
		// position.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String date = sDateFormat.format(new Date(dateTime));
		String nowdate = "";
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The first four characters of "yyyy/MM/dd HH:mm:ss" are the year, which is compared with
		// the current year.
		int createYear = Integer.parseInt(date.substring(0, 4));
		if (createYear != year) {
			nowdate = createYear + "年";
		} else {
			// Dropping the first five characters removes "yyyy/", leaving "MM/dd HH:mm:ss" for
			// messages from this year.
			nowdate = date.substring(5);
		}
		return nowdate;

	}

	static class ViewHolder {
		public ImageView userIcon;
		public TextView messageTxt;
		public TextView dateTxt;
		public TextView sendStatus;
	}

	public interface OperationCallback {
		public void operation(int position);
	}

	private void setImg(final String url, ImageSize targetSize,
			final TextView textView) {
		// The row shows this picture only while it is still bound to this address.
		textView.setTag(url);
		// The 200x200 target size limits how large the decoded bitmap is. A failed or cancelled
		// load leaves the row's text empty and without a click listener.
		ImageLoader.getInstance().loadImage(url, targetSize,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(final String imageUri, View view,
							Bitmap bitmap) {
						// The tag check drops the result when the row has been rebound to another
						// message, or cleared, while this load was running.
						if (!url.equals(textView.getTag())) {
							return;
						}
						// The bitmap is placed as an ImageSpan over the one-character placeholder
						// "i", so the TextView shows only the picture; a tap opens PhotoActivity
						// with the loaded address.
						SpannableString spannableString = addPicture(bitmap, "i");
						textView.setText(spannableString);
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent remarkIntent = new Intent(mContext,
										PhotoActivity.class);
								remarkIntent.putExtra("url", imageUri);
								mContext.startActivity(remarkIntent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	// 将bitmap转换成可以在文本中显示的图片Span
	private SpannableString addPicture(Bitmap bitmap, String imgName) {
		// Returns null only for an empty placeholder; the caller here always passes "i".
		if (TextUtils.isEmpty(imgName)) {
			return null;
		}
		ImageSpan localImageSpan = new ImageSpan(mContext, bitmap);
		// 用图片替换整段文字
		SpannableString localSpannableString = new SpannableString(imgName);
		localSpannableString.setSpan(localImageSpan, 0, imgName.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return localSpannableString;
	}
}
