/*
 * Shows a horizontal gallery of recommended users' avatars that the user can scroll both ways,
 * with the selected avatar drawn larger than the others. getRecommendedFollowerList first tries a
 * cached list; otherwise it requests one from the user service. On success it moves the first user
 * to the middle, displays the list, and caches it. The inner adapter reports a near-endless item
 * count and maps each gallery position onto the real list with a modulo. It also listens for
 * selection, to resize avatars, and for clicks, to open the user's home page.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.RecommendedFollowerUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetRecommendedFollowerListParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

public class RecommendedFollowerView extends LinearLayout{ 
    private AvatarAdapter adapter;
    private Gallery gallery;
    
    public RecommendedFollowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }
    
    public RecommendedFollowerView(Context context) {
        super(context);
        this.initView(context);
    }
    
    /**
     * Inflates the layout without a parent and wires the adapter to the gallery three times: as
     * its data source, its selection listener and its click listener. All three roles share the
     * adapter's selected position and user list.
     */
    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommended_follower_layout, null);
        gallery = (Gallery)view.findViewById(R.id.gallery);
        adapter = new AvatarAdapter(context, gallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(adapter);
        gallery.setOnItemClickListener(adapter);
        gallery.setSpacing(0);
        
        // The root is inflated with a null parent, so its layout params are supplied here: full
        // width, height wrapping the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(view, params);
    }
    
    /**
     * Null or empty lists are ignored, so the view keeps whatever it showed before.
     */
    public void setUserList(List<UserSummary> userList) {
        if (userList == null || userList.size() <= 0) {
            return;
        }
        
        int size = userList.size();
        // middleIndex makes the starting position wrap onto the middle user. For example, size 5
        // gives middleIndex 2 and selection 5*12345+2 = 61727, and 61727 % 5 = 2.
        int middleIndex = size / 2;
        adapter.setUserList(userList);
        // Start far into the virtually endless list so the user can scroll both ways
        gallery.setSelection(size * 12345 + middleIndex);
    }
    
    /**
     * Visibility depends on the real user count, not on getCount, which is always
     * Integer.MAX_VALUE.
     */
    public void show() {
        if (adapter == null || adapter.getRealCount() == 0) {
            this.setVisibility(View.GONE);
        }
        else {
            this.setVisibility(View.VISIBLE);
        }
    }
    
    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * A cache hit is shown as stored. The reordering below runs only on lists fresh from the
     * service, and the list is cached after it is reordered.
     */
    public void getRecommendedFollowerList(Context context) {
        List<UserSummary> userList = RecommendedFollowerUtils.getRecommendedFollowerListFromCache();
        if (userList != null && userList.size() > 0) {
            setUserList(userList);
            setVisibility(View.VISIBLE);
        }
        else {
            GetRecommendedFollowerListParameter parameter = new GetRecommendedFollowerListParameter();
            // Asks for the first 20 recommendations, authenticated with the shared session token.
            parameter.requestCount = 20;
            parameter.requestOffset = 0;
            parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
            UserService.getRecommendedFollowerList(context, parameter, new AsyncServiceRequester() {
                
                @Override
                public void onResultUnsafe(ResultEx result) {
                    if (result.isSuccess())
                    {
                        List<UserSummary> userList = result.getResultArray(UserSummary.class);
                        if (userList != null && userList.size() > 0) {
                            int size = userList.size();
                            // middleIndex is taken before the removal. For [A,B,C,D,E] it is 2, so
                            // removing A and inserting it at 2 gives [B,C,A,D,E]. setUserList then
                            // starts the selection on index 2, which puts A in the centre.
                            int middleIndex = size / 2;
                            // Move the top user to the middle of the gallery
                            UserSummary topUser = userList.remove(0);
                            userList.add(middleIndex, topUser);
                            
                            RecommendedFollowerView.this.setUserList(userList);
                            setVisibility(View.VISIBLE);
                            RecommendedFollowerUtils.cacheRecommendedFollowers(userList);
                            RecommendedFollowerUtils.deleteExpiredCacheFile();
                        }
                    }
                }
                
                // Service errors are ignored, so the view keeps its previous state and visibility.
                @Override
                public void onErrorUnsafe(String message) {
                }
            });
        }
    }
    
    /**
     * Gallery adapter that wraps a finite user list into a virtually endless sequence and sizes
     * each avatar by whether it wraps onto the selected index.
     */
    public class AvatarAdapter extends ImagedListAdapter implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
        private List<UserSummary> userList;
        /**
         * Raw gallery position of the current selection. It is reduced modulo userCount only when
         * compared.
         */
        private int selected = 0;
        /**
         * Updated only when a non-null list is set, so passing null keeps the old count.
         */
        private int userCount = 0;
        
        private int middleSize;
        private int aroundSize;
        private int middlePadding;
        private int aroundPadding;
        
        public AvatarAdapter(Context context, View itemContainer) {
            super(context, itemContainer);
            Resources resources = RecommendedFollowerView.this.getResources();
            middleSize = resources.getDimensionPixelSize(R.dimen.recommended_follower_middle_size);
            aroundSize = resources.getDimensionPixelSize(R.dimen.recommended_follower_around_size);
            middlePadding = resources.getDimensionPixelSize(R.dimen.recommended_follower_middle_padding);
            aroundPadding = resources.getDimensionPixelSize(R.dimen.recommended_follower_around_padding);
        }
        
        public void setUserList(List<UserSummary> userList) {
            this.userList = userList;
            if (userList != null) {
                userCount = userList.size();
            }
            notifyDataSetChanged();
        }
        
        /**
         * Records the newly selected position before refreshing, so every visible avatar is
         * rebuilt with the right size.
         */
        public void notifyDataSetChanged(int position) {
            selected = position;
            super.notifyDataSetChanged();
        }
        
        public int getRealCount() {
            return userCount;
        }
        
        /**
         * Reports an effectively endless item count so the gallery never reaches an end.
         * getRealCount gives the true size.
         */
        @Override
        public int getCountUnsafe() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItemUnsafe(int position) {
            return userList != null ? userList.get(position) : null;
        }

        @Override
        public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recommended_follower_item, null);
            }
            if (userList != null && userCount > 0) {
                // Both the item position and the selection are wrapped into 0..userCount-1. For
                // example, with 5 users, positions 61727 and 61732 both map to user 2.
                int p = (position % userCount);
                int s = (selected % userCount); 
                ImageView icon = (ImageView)(convertView);
                UserSummary user = userList.get(p);
                if (s == p) {
                    icon.setLayoutParams(new Gallery.LayoutParams(middleSize, middleSize));
                    icon.setPadding(middlePadding, middlePadding, middlePadding, middlePadding);
                }
                else {
                    icon.setLayoutParams(new Gallery.LayoutParams(aroundSize, aroundSize));
                    icon.setPadding(aroundPadding, aroundPadding, aroundPadding, aroundPadding);
                }
                
                // The identifier passed is the user's numeric id plus the wrapped index p, so two
                // slots showing different users get different values.
                CommonUtils.loadUserAvatar(context, null, Long.valueOf(NumberUtils.valueOf(user.id) + p), getImageLoader(), icon, user.avatarUrl, convertView, null, true, false);
            }
            return convertView;
        }
        
        /**
         * Each selection change reruns getViewUnsafe, which swaps the middle and surrounding
         * sizes.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            notifyDataSetChanged(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }

        /**
         * Opening the home page waits one second after the click. The click position is wrapped
         * onto the real list only when the delayed task runs, and the task checks the index, user
         * and id again first.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (userCount > 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int p = position % userCount; 
                        if (userList != null && p < userList.size()) {
                            UserSummary user = userList.get(p);
                            if (user != null && user.id != null) {
                                getActivityTransponder().startHomePageActivity(context, user);
                            }
                        }
                    }
                }, 1000);
            }
        }
    }
}
