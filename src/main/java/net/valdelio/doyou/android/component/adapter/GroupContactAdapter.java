/*
 * Shows a phone book or social-network friend list as an alphabetical, sectioned ListView with
 * pinned headers, follow/invite buttons and an optional multi-select mode. setContentList flattens
 * the friend list into listContent, where each section key string is followed by that section's
 * contacts, and it fixes the row count in itemCount. Every other method tells header rows from
 * contact rows by testing for String versus Contact. matchFriendList later merges server relations
 * into those same Contact objects and marks them invited, and row binding, isEnabled and onClick
 * read those fields. setContentList must run before matching or binding, because listContent and
 * sections start out null.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.PinyinUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class GroupContactAdapter extends GroupScrollAdapter
        implements SectionIndexer, View.OnClickListener {

    public static final int SELECT_MODE_SINGLE = 1;

    public static final int SELECT_MODE_MULTI = 2;

    private List<Object> listContent;

    private Object[] sections;

    /**
     * Row count reported to the ListView: the number of section keys plus the number of contacts,
     * set in setContentList. listContent is read by index up to this bound, so the two must agree.
     */
    private int itemCount = 0;

    private boolean multiSelectMode = false;

    /**
     * Number of relations in the last matchFriendList call that found a contact; each relation
     * adds at most one.
     */
    private int matchedFriendCount = 0;

    /**
     * Chooses the match key in matchFriendList (4 matches by phone number, any other value by uid)
     * and is passed on when inviting a friend.
     */
    private Integer snsType;

    public GroupContactAdapter(Context context, ListView listView, Integer snsType) {
        super(context, listView);
        this.snsType = snsType;
    }

    /**
     * Entering multi-select clears every contact's selected flag, so a new selection never starts
     * with old picks. Leaving the mode keeps the flags. Either way the list is redrawn.
     */
    public void setMultiSelectMode(boolean value) {
        multiSelectMode = value;
        if (value && listContent != null) {
            for (Object object : listContent) {
                if (object instanceof Contact) {
                    ((Contact) object).selected = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An absent or empty friend list returns at once and leaves the previous sections, rows and
     * count in place.
     */
    public void setContentList(SnsUserList snsUserList) {
        if (snsUserList == null || snsUserList.friendList == null
                || snsUserList.friendList.isEmpty()) {
            return;
        }
        // Precomputed sections from the list win; only when they are absent are keys derived from
        // the contacts' pinyin.
        if (snsUserList.sections != null) {
            sections = snsUserList.sections;
        } else {
            sections = processSections(snsUserList.friendList);
        }
        List<Contact> listFriend = snsUserList.friendList;
        int userLength = listFriend.size();
        int sectionLength = sections.length;
        // Example: sections {"A","B"} and 5 friends give 7 rows. The count is computed before the
        // rows are built, so it assumes each friend falls under exactly one section.
        itemCount = sectionLength + userLength;

        listContent = new ArrayList<Object>();

        for (int i = 0; i < sectionLength; i++) {
            String letter = (String) sections[i];

            listContent.add(letter);

            // Each section key is followed by its contacts, already sorted by getUsersWithLetter.
            List<Contact> users = getUsersWithLetter(listFriend, letter);
            listContent.addAll(users);
        }
        notifyDataSetChanged();
    }

    public int getMatchedFriendCount() {
        return matchedFriendCount;
    }

    /**
     * For each relation, scans the rows for the first contact with the same key, copies the
     * relation into it and counts it. Returns the row position of the first contact matched.
     */
    public int matchFriendList(List<UserRelation> userRelationList) {
        int matchedPosition = 0;
        Integer matchedIndex = null;
        matchedFriendCount = 0;
        // The count is reset before this early return, so getMatchedFriendCount reads 0 after an
        // empty call.
        if (userRelationList == null || userRelationList.size() == 0) {
            return matchedPosition;
        }
        // contacts from the phone book are matched by phone number
        if (snsType.intValue() == 4) {
            for (UserRelation userRelation : userRelationList) {
                if (userRelation.phoneNumber == null) {
                    continue;
                }
                for (int index = 0; index < itemCount; index++) {
                    Object item = listContent.get(index);
                    if (item instanceof Contact) {
                        Contact contact = (Contact) item;
                        if (contact.phoneNumber != null
                                && contact.phoneNumber.equals(userRelation.phoneNumber)) {
                            assignContactFromUserRelation(contact, userRelation);
                            // This keeps the first match in relation order, which need not be the
                            // lowest row index.
                            if (matchedIndex == null) {
                                matchedIndex = Integer.valueOf(index);
                            }
                            matchedFriendCount++;
                            // Stopping here means one relation updates at most one contact, even
                            // if two contacts share a phone number.
                            break;
                        }
                    }
                }
            }
        } else {
            for (UserRelation userRelation : userRelationList) {
                if (userRelation.username == null) {
                    continue;
                }
                String username = userRelation.username;
                int colonIndex = username.indexOf(":");
                // A prefix before the first colon is dropped: "abc:123" is compared as "123". A
                // colon at index 0 is kept, because the test is > 0.
                if (colonIndex > 0) {
                    username = username.substring(colonIndex + 1);
                }

                for (int index = 0; index < itemCount; index++) {
                    Object item = listContent.get(index);
                    if (item instanceof Contact) {
                        Contact contact = (Contact) item;
                        if (contact.uid != null && contact.uid.equals(username)) {
                            assignContactFromUserRelation(contact, userRelation);
                            if (matchedIndex == null) {
                                matchedIndex = Integer.valueOf(index);
                            }
                            matchedFriendCount++;
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        // matchedIndex is still null when no relation matched, and it is converted through
        // NumberUtils.
        matchedPosition = NumberUtils.valueOf(matchedIndex);
        return matchedPosition;
    }

    /**
     * Setting invited to true is what switches the row's button state in getAmazingView and
     * disables the row in multi-select mode.
     */
    private void assignContactFromUserRelation(Contact contact, UserRelation userRelation) {
        contact.id = userRelation.id;
        contact.avatarUrl = userRelation.avatarUrl;
        contact.relation = userRelation.relation;
        contact.signature = userRelation.signature;
        contact.invited = true;
    }

    /**
     * Gathers the section keys that PinyinUtils.processPinyin adds to the set for each contact.
     * The set removes duplicates, and the keys are sorted in natural String order, so "#" comes
     * before ASCII letters.
     */
    private Object[] processSections(List<Contact> friendList) {
        HashSet<String> hashSet = new HashSet<String>();

        for (Contact friend : friendList) {
            PinyinUtils.processPinyin(friend, hashSet);
        }

        Object[] sections = hashSet.toArray();
        Arrays.sort(sections);

        return sections;
    }

    @Override
    public int getCountUnsafe() {
        return itemCount;
    }

    @Override
    public Object getItemUnsafe(int position) {
        return listContent.get(position);
    }

    @Override
    public long getItemIdUnsafe(int position) {
        // Row position serves as the id, so ids change whenever setContentList rebuilds the rows.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With 3 sections, a request for section 5 looks up
        // section 2, and -1 looks up section 0.
        if (section < 0) {
            section = 0;
        } else if (section >= sections.length) {
            section = sections.length - 1;
        }
        String letter = (String) sections[section];
        for (int i = 0; i < itemCount; i++) {
            Object item = listContent.get(i);
            if (item instanceof String) {
                if (letter.equals(item)) {
                    return i;
                }
            }
        }
        // Returns 0, the first row, when no header row carries the key.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A contact maps to the section of its pinyin's first character. A first character that is
        // not a letter maps to the "#" section. A header string maps to its own key.
        Object item = listContent.get(position);
        if (item instanceof Contact) {
            Contact friend = (Contact) item;
            char c = friend.pinyin.charAt(0);
            String letter = String.valueOf(c);
            if (StrUtils.isLetter(c)) {
                for (int i = 0; i < sections.length; i++) {
                    if (letter.equals(sections[i])) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < sections.length; i++) {
                    if ("#".equals(sections[i])) {
                        return i;
                    }
                }
            }
        } else if (item instanceof String) {
            String letter = (String) item;
            for (int i = 0; i < sections.length; i++) {
                if (letter.equals(sections[i])) {
                    return i;
                }
            }
        }
        // Rows with no matching section fall back to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View convertView, int position, boolean displaySectionHeader) {
        // The base class passes true only for the first row of a section, and then the header text
        // shows that section's key.
        if (displaySectionHeader) {
            TextView headerView = (TextView) convertView.findViewById(R.id.text_header);
            showView(headerView);
            int section = getSectionForPosition(position);
            String letter = (String) sections[section];
            setText(headerView, letter);
        } else {
            hideView(convertView.findViewById(R.id.text_header));
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // A recycled row already carries its FriendViewHolder as a tag; a new row is inflated and
        // tagged once here.
        if (convertView != null) {
            holder = (FriendViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_user_group_list_item, null);
            holder = new FriendViewHolder(convertView);
            convertView.setTag(holder);
        }
        Object item = getItemSafe(position);
        if (item instanceof Contact) {
            Contact friend = (Contact) item;
            // set avatar
            if (friend.avatar != null) {
                // A local drawable on the contact takes precedence over loading avatarUrl, and the
                // row position is used as the loader's tag identifier.
                setDrawable(holder.avatarImage, friend.avatar);
            } else {
                super.loadSocialUserAvatar(getPoolImageLoader(), holder.avatarImage,
                        friend.avatarUrl, Long.parseLong("" + position), friend.authType);
            }

            // set nickname
            setText(holder.nicknameText, friend.nickname);

            hideView(holder.groupHeaderText);
            showView(holder.friendLayout);
            convertView.setEnabled(true);

            // handle gender
            if (friend.gender != null) {
                // show gender
                showView(holder.genderImage);
                setImageLevel(holder.genderImage, friend.gender);
            } else {
                // hide gender
                hideView(holder.genderImage);
            }

            // handle user clusters and signature
            super.handleUserCluster(holder, friend.clusters, friend.signature);

            // The contact is stored under the avatar's own view id, which is the key onClick reads
            // it back with.
            holder.avatarImage.setTag(holder.avatarImage.getId(), friend);
            holder.avatarImage.setOnClickListener(this);

            // handle follow or cancel follow
            if (friend.invited) {
                // Four states: invited or not, each with or without multi-select. In multi-select,
                // invited contacts show a fixed unselectable icon, while the others show a
                // checkbox that follows selected. In both multi-select states the handle button's
                // listener is removed.
                if (!multiSelectMode) {
                    // show follow user button for invited
                    showView(holder.handleFriendText);
                    hideView(holder.multiSelectImage);
                    holder.handleFriendText
                            .setBackgroundResource(R.drawable.invite_button_disabled);
                    super.handleFriendWithListener(holder.handleFriendText, friend, this);
                } else {
                    // hide follow user button, don't handle it
                    hideView(holder.handleFriendText);
                    showView(holder.multiSelectImage);
                    holder.multiSelectImage
                            .setImageResource(R.drawable.icon_select_unselectable);
                    holder.handleFriendText.setOnClickListener(null);
                }
            } else if (!multiSelectMode) {
                // not invited, just invite
                showView(holder.handleFriendText);
                hideView(holder.multiSelectImage);
                super.handleFriendWithListener(holder.handleFriendText, friend, this);
            } else {
                // multi select is on, don't handle it
                hideView(holder.handleFriendText);
                showView(holder.multiSelectImage);
                holder.multiSelectImage.setImageResource(R.drawable.button_select);
                holder.multiSelectImage.setSelected(friend.selected);
                holder.handleFriendText.setOnClickListener(null);
            }
        } else if (item instanceof String) {
            showView(holder.groupHeaderText);
            hideView(holder.friendLayout);
            // Header rows show only the group header and are disabled so they can't be tapped.
            convertView.setEnabled(false);
        }
        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView headerView = (TextView) header;
        int index = getSectionForPosition(position);
        headerView.setText((String) sections[index]);
        headerView.setBackgroundColor(alpha << 24 | 0x00ff0000);
        headerView.setTextColor(alpha << 24);
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItemSafe(position);
        if (item instanceof Contact) {
            if (multiSelectMode) {
                // In multi-select, invited contacts can't be chosen. Contacts outside multi-select
                // defer to the base class, and header rows are always disabled.
                return !((Contact) item).invited;
            }
        } else if (item instanceof String) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.image_avatar) {
            Contact friend = (Contact) v.getTag(viewId);
            // Opens the contact's home page only when the contact has an id; contacts whose id is
            // null ignore the tap.
            if (friend != null && friend.id != null) {
                UserSummary userSummary = new UserSummary();
                userSummary.id = friend.id;
                userSummary.nickname = friend.nickname;
                userSummary.avatarUrl = friend.avatarUrl;
                userSummary.authType = friend.authType;
                userSummary.relation = friend.relation;
                userSummary.gender = friend.gender;
                getActivityTransponder().startHomePageActivity(context, userSummary);
            }
        } else if (viewId == R.id.text_handle_friend) {
            Contact friend = (Contact) v.getTag(viewId);
            if (friend != null) {
                // The view's id-keyed tag holds the contact and its plain tag holds the action
                // code. A missing code does nothing.
                Integer handleFriendType = (Integer) v.getTag();
                if (handleFriendType != null) {
                    // 1: follow, 2: cancel follow, 3: invite
                    if (handleFriendType.intValue() == 1) {
                        followUser(v, friend);
                    } else if (handleFriendType.intValue() == 2) {
                        cancelFollow(v, friend, null);
                    } else if (handleFriendType.intValue() == 3) {
                        inviteFriend(friend, snsType);
                    }
                }
            }
        }
    }
}
