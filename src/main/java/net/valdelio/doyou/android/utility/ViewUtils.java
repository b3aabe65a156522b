/*
 * Batch helpers that attach click or checked-change listeners to views and set their visibility,
 * image level, text or drawable. Views are found by id under an Activity or a container View, or
 * are passed directly. Most helpers throw IllegalArgumentException at the first missing or null
 * view. Views handled before that point keep the change, since nothing is undone. setDrawable
 * instead ignores nulls silently, and clearTextViews checks nothing.
 */
package net.valdelio.doyou.android.utility;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;

public class ViewUtils
{
	public static void bindClickListenerOnViews(Activity activity, View.OnClickListener listener, int... viewIds)
	{
		for (int id : viewIds)
		{
			View v = activity.findViewById(id);
			if ( v != null)
			{
				v.setOnClickListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	/**
	 * Ids are looked up under the given container only, so views elsewhere in the activity are not
	 * found.
	 */
	public static void bindClickListenerOnViews(View view, View.OnClickListener listener, int... viewIds)
	{
		for (int id : viewIds)
		{
			View v = view.findViewById(id);
			if ( v != null)
			{
				v.setOnClickListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	/**
	 * Each Integer in the set is unboxed, so a null element throws NullPointerException, and the
	 * views are visited in the set's own order.
	 */
	public static void bindClickListenerOnViews(Activity activity, View.OnClickListener listener, Set<Integer> viewIds)
	{
		for (int id : viewIds)
		{
			View v = activity.findViewById(id);
			if ( v != null)
			{
				v.setOnClickListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	/**
	 * Views are passed directly, so no lookup happens, and a null entry throws.
	 */
	public static void bindClickListenerOnViews(View.OnClickListener listener, View... views)
	{
		for (View v : views)
		{
			if ( ! (v == null))
			{
				v.setOnClickListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	/**
	 * Also throws when the id resolves to a view that is not a CompoundButton.
	 */
	public static void bindChangedListenerOnCompoundButtons(Activity activity, CompoundButton.OnCheckedChangeListener listener, Set<Integer> viewIds)
	{
		for (int id : viewIds)
		{
			View v = activity.findViewById(id);
			if ( v != null && v instanceof CompoundButton )
			{
				((CompoundButton)v).setOnCheckedChangeListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A buttonview id not found in current activity.");
			}
		}
	}
	
	public static void bindChangedListenerOnCompoundButtons(CompoundButton.OnCheckedChangeListener listener, CompoundButton... views)
	{
		for (CompoundButton button : views)
		{
			if (button != null)
			{
				button.setOnCheckedChangeListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A button id not found in current activity.");
			}
		}
	}
	
	public static void bindChangedListenerOnCompoundButtons(Activity activity, CompoundButton.OnCheckedChangeListener listener, int... buttonViewIds)
	{
		for ( int id : buttonViewIds )
		{
			// The cast runs before the null check, so the id of a view that is not a
			// CompoundButton throws ClassCastException, not IllegalArgumentException.
			CompoundButton view = (CompoundButton)activity.findViewById(id);
			if ( view != null )
			{
				view.setOnCheckedChangeListener(listener);
			}
			else
			{
				throw new IllegalArgumentException("A button id not found in current activity.");
			}
		}
	}
	
	/**
	 * GONE removes the views from layout, while setViewInvisible keeps their space.
	 */
	public static void hideViews(Activity activity, int... viewIds)
	{
		for (int id : viewIds)
		{
			View v = activity.findViewById(id);
			if ( v != null)
			{
				v.setVisibility(View.GONE);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	public static void hideViews(View viewContainer, int... viewIds)
	{
		for (int id : viewIds)
		{
			View v = viewContainer.findViewById(id);
			if ( v != null)
			{
				v.setVisibility(View.GONE);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	public static void hideViews(View... views)
	{
		for (View v : views)
		{
			if ( v != null)
			{
				v.setVisibility(View.GONE);
			}
			else
			{
				throw new IllegalArgumentException("A view is null in your parameters.");
			}
		}
	}
	
	public static void hideView(View v)
	{
		if ( v != null)
		{
			v.setVisibility(View.GONE);
		}
		else
		{
			throw new IllegalArgumentException("A view is null in your parameter.");
		}
	}
	
	public static void setViewInvisible(View v)
	{
		if ( v != null)
		{
			v.setVisibility(View.INVISIBLE);
		}
		else
		{
			throw new IllegalArgumentException("A view is null in your parameter.");
		}
	}
	
	public static void showView(View v)
	{
		if ( v != null)
		{
			v.setVisibility(View.VISIBLE);
		}
		else
		{
			throw new IllegalArgumentException("A view is null in your parameters.");
		}
	}
	
	public static void showViews(Activity activity, int... viewIds)
	{
		for (int id : viewIds)
		{
			View v = activity.findViewById(id);
			if ( v != null)
			{
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}
	
	public static void showViews(View... views)
	{
		for (View v : views)
		{
			if ( v != null)
			{
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				throw new IllegalArgumentException("A view id not found in current activity.");
			}
		}
	}

	public static void setImageLevel(android.widget.ImageView view, Integer level)
	{
		if (view != null)
		{
			view.setImageLevel(NumberUtils.valueOf(level));
		}	
		else
		{
			throw new IllegalArgumentException("A view is null in your parameters.");
		}
	}
	
	/**
	 * StrUtils.valueOf shows a null text as an empty string; only a null view throws.
	 */
	public static void setText(TextView textView, String text)
	{
		if (textView != null)
		{
			textView.setText(StrUtils.valueOf(text));
		}	
		else
		{
			throw new IllegalArgumentException("A view is null in your parameters.");
		}
	}
	
	/**
	 * Unlike the other setters, a null view or drawable is ignored without error, and the current
	 * image stays in place.
	 */
	public static void setDrawable(ImageView imageView, Drawable drawable)
	{
		if (imageView != null && drawable != null)
		{
			imageView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * No null check here: a null element throws NullPointerException after the earlier views were
	 * already cleared.
	 */
	public static void clearTextViews(TextView... views)
	{
		for (TextView view : views)
		{
			view.setText("");
		}
	}
}
