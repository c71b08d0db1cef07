/*
 * Feeds a pinned-header list with groups of daily offerings: the groups are sorted once at
 * construction, each group becomes a header row, and each offering becomes a menu item row showing
 * its dot color, recommended and favorite markers, allergen marking and a three-entry sub-menu.
 * The sub-menu's middle entry starts a recommend request for parent accounts or a favorite request
 * for any other account type. The adapter attaches itself as the observer, records the target item
 * in an add or remove field, and `update` applies the change locally and refreshes the list when
 * the response arrives. Only one request of each kind runs at a time, and a click while one is
 * pending is ignored. A shared LRU cache of dot bitmaps keyed by dot color saves decoding the same
 * resource for every row.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.view.ViewCompat;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.DailyOffering;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteResponse;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemResponse;
import com.ixtador.customerapp.operations.MenuItemFavoriteOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RecommendItemOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.DailyOfferingGroup;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFeedbackActivity;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;

public class DailyOfferingsAdapter extends PinnedHeaderListAdapter implements OperationObserver
{
	/**
	 * Used to inflate rows, read resources, find the current student, show the progress bar and
	 * alerts, and start the detail screens.
	 */
	private BaseActivity mActivity;
	/**
	 * Sorted in place by the constructor, so the caller's list is reordered as well.
	 */
	private List<DailyOfferingGroup> mGroups;
	/**
	 * Allergen ids the user selected. When it is empty, the allergen loop in `getItemView` is
	 * skipped and no row is dimmed or marked.
	 */
	private List<Integer> mAllergenIds;
	/**
	 * Shared with the caller and keyed by dot color alone; the nutrition program preference only
	 * picks which resource is decoded when a color is missing.
	 */
	private LruCache<DotColorUtils.DotColor, Bitmap> mBitmapCache;

	/**
	 * Non-null only while a favorite request is pending. `update` clears it, and the click handler
	 * returns early while it is set.
	 */
	private MenuItemFavoriteOperation mMenuItemFavoriteOperation;
	/**
	 * Set by the click handler before the favorite request starts; `update` applies it on success
	 * and clears it on any favorite response.
	 */
	private MenuItem mFavoritedItemAdd;
	private MenuItem mFavoritedItemRemove;

	/**
	 * Non-null only while a recommend request is pending, with the same lifecycle as the favorite
	 * operation.
	 */
	private RecommendItemOperation mRecommendItemOperation;
	/**
	 * Set by the click handler before the recommend request starts; `update` applies it on success
	 * and clears it on any recommend response.
	 */
	private MenuItem mRecommendedItemAdd;
	private MenuItem mRecommendedItemRemove;

	/**
	 * Keeps references to the given list and cache rather than copying them, then sorts the
	 * groups.
	 */
	public DailyOfferingsAdapter(BaseActivity activity, List<DailyOfferingGroup> groups, List<Integer> allergens, LruCache<DotColorUtils.DotColor, Bitmap> cache)
	{
		super();
		mActivity = activity;
		mGroups = groups;
		mAllergenIds = allergens;
		mBitmapCache = cache;
		sortGroups();
	}

	@Override
	public int getHeaderCount()
	{
		return mGroups.size();
	}

	@Override
	public int getHeaderItemCount(int groupPosition)
	{
		return mGroups.get(groupPosition).getDailyOfferings().size();
	}

	/**
	 * Every header reports the same id, 0.
	 */
	@Override
	public long getHeaderId(int groupPosition)
	{
		return 0;
	}

	@Override
	public DailyOfferingGroup getHeader(int groupPosition)
	{
		return mGroups.get(groupPosition);
	}	

	@Override
	public DailyOffering getHeaderItem(int groupPosition, int childPosition)
	{
		return getHeader(groupPosition).getDailyOffering(childPosition);
	}

	/**
	 * Offering ids back the stable-id contract declared in `hasStableIds`.
	 */
	@Override
	public long getHeaderItemId(int groupPosition, int childPosition)
	{
		return getHeaderItem(groupPosition, childPosition).getId();
	}

	/**
	 * Recycles `convertView` through its `GroupViewHolder` tag; only the title label is rebound
	 * for each group.
	 */
	@Override
	public View getHeaderView(int groupPosition, View convertView, ViewGroup parent)
	{
		DailyOfferingGroup group = getHeader(groupPosition);
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.group_offerings, parent, false);
			
			GroupViewHolder holder = new GroupViewHolder();
			holder.offeringTitle = (TextView)convertView.findViewById(R.id.offering_title);
			
			convertView.setTag(holder);
		}
		
		GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
		holder.offeringTitle.setText(group.getLabel());
		
		return convertView;
	}

	@Override
	public View getItemView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent)
	{
		final MenuItem menuItem = getHeaderItem(groupPosition, childPosition);
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_menu_item, parent, false);
			
			ChildViewHolder holder = new ChildViewHolder();
			holder.lightBulb = (ImageView)convertView.findViewById(R.id.light_bulb);
			holder.oil = (ImageView)convertView.findViewById(R.id.oil);
			holder.dotColor = (ImageView)convertView.findViewById(R.id.dot_color);
			holder.itemName = (TextView)convertView.findViewById(R.id.item_name);
			holder.favorite = (ImageView)convertView.findViewById(R.id.item_favorite);
			holder.recommended = (ImageView)convertView.findViewById(R.id.recommended);
			holder.fullNamePopup = (TextView)convertView.findViewById(R.id.full_name_popup);
			holder.fullNameDotColor = (ImageView)convertView.findViewById(R.id.full_name_dot_color);
			
			convertView.setTag(holder);
		}
		
		ChildViewHolder holder = (ChildViewHolder)convertView.getTag();
		
		SageSharedPreferences preferences = SageSharedPreferences.getSharedPreferences(mActivity.getBaseContext());
		
		DotColorUtils.DotColor color = DotColorUtils.getDotColor(menuItem.getDot());
		
		// The soft reference wraps the cached bitmap, or null on a cache miss.
		SoftReference<Bitmap> dotColor = new SoftReference<Bitmap>(mBitmapCache.get(color));
		
		Bitmap colorBitmap = dotColor.get();
				
		// On a miss, the dot is decoded at a 20dp square. For example, at display density 2.0,
		// `applyDimension` gives 40.0, which is cast to 40 px.
		if (colorBitmap == null)
		{
			int sizeInDp = 20;
			int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, mActivity.getResources().getDisplayMetrics());
			int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, mActivity.getResources().getDisplayMetrics());
						
			// Width and height are equal, so swapping their argument order has no effect here.
			colorBitmap = BitmapUtils.decodeSampledBitmapFromResource(mActivity.getResources(), color.getDotColorResId(preferences.getNutritionProgram()), heightInPx, widthInPx);
			dotColor = new SoftReference<Bitmap>(colorBitmap);
			mBitmapCache.put(color, dotColor.get());
		}

		holder.dotColor.setImageBitmap(dotColor.get());
		holder.fullNameDotColor.setImageBitmap(dotColor.get());
		// Clearing only drops the soft reference; the bitmap stays referenced by the cache and by
		// both image views.
		dotColor.clear();
		
		// INVISIBLE keeps the recommended marker's space in the row, while the favorite marker
		// below uses GONE and collapses its space.
		if (RecommendedItem.isItemRecommended(menuItem, mActivity.getStudent()))
		{
			holder.recommended.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.recommended.setVisibility(View.INVISIBLE);
		}
		
		if (MenuItemFavorite.getMenuItemFavorite(menuItem, mActivity.getStudent()) != null)
		{
			holder.favorite.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.favorite.setVisibility(View.GONE);
		}

		// Item names are parsed as HTML, so markup in a name is rendered rather than shown
		// literally.
		holder.itemName.setText(Html.fromHtml(menuItem.getName()));
		holder.fullNamePopup.setPadding(0, 0, 0, 0);
		holder.fullNamePopup.setText(Html.fromHtml(menuItem.getName()));

		boolean containsAllergen = false;
		boolean learnMoreAllergen = true;
		boolean containsOil = false;

		// Allergens are loaded lazily from the database the first time an item without them is
		// bound.
		if (menuItem.getAllergens() == null)
		{
			menuItem.setAllergensFromDb();
		}
		
		// A match is any item allergen in the user's selection. `learnMoreAllergen` stays true
		// only if every matched allergen is a learn-more one, and oil is noted only for oil
		// allergens outside the selection. For example, selections {A} with item allergens A
		// (learn-more) and an unselected oil allergen give containsAllergen=true,
		// learnMoreAllergen=true and containsOil=true.
		if (mAllergenIds.size() > 0)
		{
			for (Allergen allergen : menuItem.getAllergens())
			{
				if (mAllergenIds.contains(allergen.getId().intValue()))
				{
					containsAllergen = true;

					if (!AllergenUtils.isLearnMore(allergen.getId()))
					{
						learnMoreAllergen = false;
					}
				}
				else
				{
					if (AllergenUtils.isOil(allergen.getId()))
					{
						containsOil = true;
					}
				}
			}
		}
		
		// If all matches are learn-more, the name stays fully opaque and the bulb shows. Any other
		// match fades the name to 30% and hides the bulb. The oil icon appears only when some
		// selected allergen matched; with no match, the bulb and oil icon are both hidden.
		if (containsAllergen)
		{
			if (learnMoreAllergen)
			{
				ViewCompat.setAlpha(holder.itemName, 1.0f);
				holder.lightBulb.setVisibility(View.VISIBLE);
			}
			else
			{
				ViewCompat.setAlpha(holder.itemName, .3f);
				holder.lightBulb.setVisibility(View.GONE);
			}

			if (containsOil)
			{
				holder.oil.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.oil.setVisibility(View.GONE);
			}
		}
		else
		{
			ViewCompat.setAlpha(holder.itemName, 1.0f);
			holder.lightBulb.setVisibility(View.GONE);
			holder.oil.setVisibility(View.GONE);
		}

		// The sub-menu is rebuilt on every bind because its listeners capture this row's item; a
		// recycled row would otherwise act on the item it showed before.
		buildSubMenus(convertView, menuItem, mActivity.getSharedPreferences());

		// Expansion state lives on the model item, so it survives view recycling.
		if (menuItem.isSubMenuShowing())
		{
			convertView.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.sub_menu).setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Called by both operations. It hides the progress bar and detaches and clears both pending
	 * operations, whichever one produced the response.
	 */
	@Override
	public void update(Object response)
	{
		mActivity.hideProgressBar();
		
		if (mMenuItemFavoriteOperation != null)
		{
			mMenuItemFavoriteOperation.detach(this);
			mMenuItemFavoriteOperation = null;
		}

		if (mRecommendItemOperation != null)
		{
			mRecommendItemOperation.detach(this);
			mRecommendItemOperation = null;
		}

		// On error, the server's reason is shown and the local state is unchanged. On success, the
		// stored target is applied and the refresh is posted to the main looper so
		// `notifyDataSetChanged` runs on the UI thread. The targets are cleared in both cases.
		if (response instanceof MenuItemFavoriteResponse)
		{
			MenuItemFavoriteResponse fav = (MenuItemFavoriteResponse) response;

			if (fav.error)
			{
				mActivity.showErrorAlert(fav.reason);
			}
			else
			{
				if (mFavoritedItemAdd != null)
				{
					MenuItemFavorite.favoriteItem(mFavoritedItemAdd, mActivity.getStudent());
				}
				
				if (mFavoritedItemRemove != null)
				{
					MenuItemFavorite.unFavoriteItem(mFavoritedItemRemove, mActivity.getStudent());
				}
				
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run() {DailyOfferingsAdapter.this.notifyDataSetChanged();}
				});
			}
			
			mFavoritedItemAdd = null;
			mFavoritedItemRemove = null;
		}

		if (response instanceof RecommendItemResponse)
		{
			RecommendItemResponse recommend = (RecommendItemResponse) response;

			if (recommend.error)
			{
				mActivity.showErrorAlert(recommend.reason);
			}
			else
			{
				// Adding needs a current student, whose first name appears in the confirmation
				// alert. The item name is stripped of HTML for the alert text.
				if (mRecommendedItemAdd != null && mActivity.getStudent() != null)
				{
					RecommendedItem.recommendItem(mRecommendedItemAdd, mActivity.getStudent());
					mActivity.showRecommendedItemAlert(mActivity.getStudent().getFirstName(), Html.fromHtml(mRecommendedItemAdd.getName()).toString());
				}
				
				if (mRecommendedItemRemove != null)
				{
					RecommendedItem.unrecommendItem(mRecommendedItemRemove, mActivity.getStudent());
				}

				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run() {DailyOfferingsAdapter.this.notifyDataSetChanged();}
				});
			}
			
			mRecommendedItemAdd = null;
			mRecommendedItemRemove = null;
		}
	}

	/**
	 * Fills the three sub-menu entries: feedback, then a recommend or favorite toggle depending on
	 * account type, then nutrition. The toggle's label reflects the item's current local state.
	 */
	private void buildSubMenus(View view, final MenuItem menuItem, final SageSharedPreferences prefs)
	{
		LinearLayout subMenu1 = (LinearLayout) view.findViewById(R.id.sub_menu_1);
		LinearLayout subMenu2 = (LinearLayout) view.findViewById(R.id.sub_menu_2);
		LinearLayout subMenu3 = (LinearLayout) view.findViewById(R.id.sub_menu_3);

		ImageView subMenuIcon = null;
		TextView subMenuTitle = null;

		subMenuIcon = (ImageView)subMenu1.findViewById(R.id.icon);
		subMenuIcon.setImageResource(R.drawable.ic_star_white);
		subMenuTitle = (TextView)subMenu1.findViewById(R.id.title);
		subMenuTitle.setText("FEEDBACK");
		
		mActivity.getUserController();
		
		// An account type of exactly "parent" gets the recommend toggle; any other value gets the
		// favorite toggle.
		if (prefs.getAccountType().equals("parent"))
		{
			if (RecommendedItem.isItemRecommended(menuItem, mActivity.getStudent()))
			{
				subMenuIcon = (ImageView)subMenu2.findViewById(R.id.icon);
				subMenuIcon.setImageResource(R.drawable.ic_thumb_up_white);
				subMenuTitle = (TextView)subMenu2.findViewById(R.id.title);
				subMenuTitle.setText("UNRECOMMEND");
			}
			else
			{
				subMenuIcon = (ImageView)subMenu2.findViewById(R.id.icon);
				subMenuIcon.setImageResource(R.drawable.ic_thumb_up_white);
				subMenuTitle = (TextView)subMenu2.findViewById(R.id.title);
				subMenuTitle.setText("RECOMMEND");
			}
		}
		else
		{
			if (MenuItemFavorite.getMenuItemFavorite(menuItem, mActivity.getStudent()) != null)
			{
				subMenuIcon = (ImageView)subMenu2.findViewById(R.id.icon);
				subMenuIcon.setImageResource(R.drawable.ic_favorite_white);
				subMenuTitle = (TextView)subMenu2.findViewById(R.id.title);
				subMenuTitle.setText("UNFAVORITE");
			}
			else
			{
				subMenuIcon = (ImageView)subMenu2.findViewById(R.id.icon);
				subMenuIcon.setImageResource(R.drawable.ic_favorite_white);
				subMenuTitle = (TextView)subMenu2.findViewById(R.id.title);
				subMenuTitle.setText("FAVORITE");
			}
		}

		subMenuIcon = (ImageView)subMenu3.findViewById(R.id.icon);
		subMenuIcon.setImageResource(R.drawable.ic_pyramids_white);
		subMenuTitle = (TextView)subMenu3.findViewById(R.id.title);
		subMenuTitle.setText("NUTRITION");

		// Opens the feedback screen with the item id and name as extras, posted to the main
		// looper.
		subMenu1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent(mActivity, MenuItemFeedbackActivity.class);
						Bundle extras = new Bundle();
						extras.putLong("menu_item_id", menuItem.getId());
						extras.putString("item_name", menuItem.getName());
						intent.putExtras(extras);
						mActivity.startActivity(intent);
					}
				});
			}
		});

		// Decides between add and remove from the local state at click time, records the target,
		// and starts at most one request of the matching kind.
		subMenu2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String action;

				if (prefs.getAccountType().equals("parent"))
				{
					if (mRecommendItemOperation != null)
					{
						return;
					}

					if (RecommendedItem.isItemRecommended(menuItem, mActivity.getStudent()))
					{
						action = "remove";
						mRecommendedItemRemove = menuItem;
					}
					else
					{
						action = "add";
						mRecommendedItemAdd = menuItem;
					}
					
					// A click while a request is running is ignored above, so the response
					// applies to the target that was sent.
					if (mRecommendItemOperation == null && mActivity.getStudent() != null)
					{
						// The progress bar stays up until `update` receives the response.
						mRecommendItemOperation = new RecommendItemOperation(mActivity);
						mRecommendItemOperation.attach(DailyOfferingsAdapter.this);
						mRecommendItemOperation.recommendItem(menuItem, mActivity.getStudent(), action);
						mActivity.showProgressBar();
					}
				}
				else
				{
					if (mMenuItemFavoriteOperation != null)
					{
						return;
					}

					if (MenuItemFavorite.getMenuItemFavorite(menuItem, mActivity.getStudent()) != null)
					{
						action = "remove";
						mFavoritedItemRemove = menuItem;
					}
					else
					{
						action = "add";
						mFavoritedItemAdd = menuItem;
					}
					
					// Unlike the recommend branch, the favorite request does not check for a
					// current student.
					if (mMenuItemFavoriteOperation == null)
					{
						mMenuItemFavoriteOperation = new MenuItemFavoriteOperation(mActivity);
						mMenuItemFavoriteOperation.attach(DailyOfferingsAdapter.this);
						mMenuItemFavoriteOperation.setMenuItemFavorite(menuItem, action);
						mActivity.showProgressBar();
					}
				}
			}
		});

		// Opens the ingredients and nutrition screen with the menu id, item id and item name as
		// extras.
		subMenu3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent(mActivity, IngredientsNutritionActivity.class);
						Bundle extras = new Bundle();
						extras.putLong("menu_id", menuItem.getMenuId());
						extras.putLong("menu_item_id", menuItem.getId());
						extras.putString("item_name", menuItem.getName());
						intent.putExtras(extras);
						mActivity.startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * Uses `DailyOfferingGroup`'s natural ordering, so the group type must be Comparable for this
	 * call to compile.
	 */
	private void sortGroups()
	{
		Collections.sort(mGroups);
	}

	/**
	 * Caches the view lookups for an `item_menu_item` row so recycled rows skip `findViewById`.
	 */
	private static class ChildViewHolder
	{
		ImageView lightBulb;
		ImageView oil;
		ImageView dotColor;
		TextView itemName;
		ImageView favorite;
		ImageView recommended;
		TextView fullNamePopup;
		ImageView fullNameDotColor;
	}

	private static class GroupViewHolder
	{
		TextView offeringTitle;
	}

	/**
	 * The ids come from `getHeaderItemId`, that is, each offering's own id.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
}
