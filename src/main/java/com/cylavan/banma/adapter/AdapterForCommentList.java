/*
 * Shows MyCarInfoActivity.Comments entries as rows of nickname, content and time. Row views are
 * reused through a Holder kept in each view's tag.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.ui.MyCarInfoActivity.Comments;

import java.util.List;

public class AdapterForCommentList extends BaseListAdapter<Comments>{
	
	Comments comment;
	/**
	 * holder and comment are instance fields rewritten on every getItemView call, so they describe
	 * only the last row bound.
	 */
	Holder holder=null;

	public AdapterForCommentList(Context context, List<Comments> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		// Only a newly inflated row builds a Holder; a recycled row gets its existing one back
		// from the tag.
		if(v==null){
			v=mInflater.inflate(R.layout.comment_list_item_layout, null);
			holder=new Holder();
			holder.nickname=(TextView)v.findViewById(R.id.comment_nickname);
			holder.comments=(TextView)v.findViewById(R.id.comment_content);
			holder.time=(TextView)v.findViewById(R.id.comment_time);
			v.setTag(holder);
		}else{
			holder=(Holder)v.getTag();
		}
		comment=getItem(position);
		holder.nickname.setText(comment.getUsernickname());
		holder.comments.setText(comment.getCommentscontent());
		holder.time.setText(comment.getCommentstime());
		return v;
	}
	
	class Holder{
		TextView nickname,comments,time;
	}

}
