/*
 * Base adapter for sectioned lists. It builds each row through getAmazingView, then tells the
 * subclass through bindSectionHeader whether that row begins its section, and it derives
 * pinned-header states from the subclass's SectionIndexer methods. It also keeps a page counter
 * and an auto-loading flag. While the flag is on, binding the last row asks the subclass for page
 * + 1, and notifyMayHaveMorePages or notifyNoMorePages switch the flag and tell an optional
 * listener. getUsersWithLetter is a shared helper that picks and sorts the contacts of one
 * section.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.utility.StrUtils;

/**
 * Adapter classes that group data and have section header should extend this class instead of
 * SafeBaseAdapter to have Group Scrolling Features provided, such as pinned header and next page
 * load
 */
public abstract class GroupScrollAdapter extends FriendAdapterBase implements SectionIndexer {

    public static final int PINNED_HEADER_GONE = 0;

    public static final int PINNED_HEADER_VISIBLE = 1;

    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private int page = 1;

    private int initialPage = 1;

    private boolean autoNextPageLoading = false;

    private HasMorePagesListener hasMorePagesListener;

    public GroupScrollAdapter() {
        super();
    }

    public GroupScrollAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener) {
        this.hasMorePagesListener = hasMorePagesListener;
    }

    /**
     * The header is PUSHED_UP on the last row before the next section starts, so the next header
     * can push it out. It is VISIBLE on other rows and GONE for a negative position or an empty
     * list.
     */
    public int getPinnedHeaderState(int position) {
        int state;
        if (position < 0 || getCountSafe() == 0) {
            state = PINNED_HEADER_GONE;
        } else {
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                state = PINNED_HEADER_PUSHED_UP;
            } else {
                state = PINNED_HEADER_VISIBLE;
            }
        }
        return state;
    }

    public void setInitialPage(int initialPage) {
        this.initialPage = initialPage;
    }

    /**
     * Returns the counter to the value set by setInitialPage, which is 1 unless changed.
     */
    public void resetPage() {
        page = initialPage;
    }

    public void nextPage() {
        page++;
    }

    @Override
    public final View getViewUnsafe(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        // if auto next page loading is enabled and user scrolled
        // to the ending position, load next page
        if (position == getCountSafe() - 1 && autoNextPageLoading) {
            onNextPageRequested(page + 1);
        }

        int section = getSectionForPosition(position);
        // A row gets a section header only when it is the first row of its section, as reported by
        // getPositionForSection.
        bindSectionHeader(res, position, getPositionForSection(section) == position);
        return res;
    }

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    protected abstract void bindSectionHeader(View convertView, int position,
            boolean displaySectionHeader);

    protected abstract void onNextPageRequested(int page);

    /**
     * Call this if there is no more pages to be loaded
     */
    public void notifyNoMorePages() {
        autoNextPageLoading = false;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.noMorePages();
        }
    }

    /**
     * Call this if there may be more pages to be loaded
     */
    public void notifyMayHaveMorePages() {
        autoNextPageLoading = true;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.mayHaveMorePages();
        }
    }

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public abstract int getSectionForPosition(int position);

    @Override
    public abstract int getPositionForSection(int section);

    @Override
    public abstract Object[] getSections();

    /**
     * Sections that are letters take contacts whose pinyin starts with that key (case-sensitive).
     * Any other key gathers every contact whose pinyin begins with a non-letter. The result is
     * sorted by the first pinyin character, then by nickname. Every contact needs a non-empty
     * pinyin, and sorting also needs a nickname.
     */
    public static List<Contact> getUsersWithLetter(List<Contact> listFriend,
            String letter) {
        LinkedList<Contact> users = new LinkedList<Contact>();

        int userLength = listFriend.size();

        char c = letter.charAt(0);

        if (StrUtils.isLetter(c)) {
            for (int j = 0; j < userLength; j++) {
                Contact friend = listFriend.get(j);
                if (friend.pinyin.startsWith(letter)) {
                    users.add(friend);
                }
            }
        } else {
            for (int j = 0; j < userLength; j++) {
                Contact friend = listFriend.get(j);
                c = friend.pinyin.charAt(0);
                if (!StrUtils.isLetter(c)) {
                    users.add(friend);
                }
            }
        }

        Collections.sort(users, new Comparator<Contact>() {
            @Override
            public int compare(Contact user1, Contact user2) {
                String pinyin1 = user1.pinyin.substring(0, 1);
                String pinyin2 = user2.pinyin.substring(0, 1);
                if (pinyin1.equals(pinyin2)) {
                    return user1.nickname.compareTo(user2.nickname);
                } else {
                    return pinyin1.compareTo(pinyin2);
                }
            }
        });

        return users;
    }

    public interface HasMorePagesListener {
        public void mayHaveMorePages();

        public void noMorePages();
    }
}
