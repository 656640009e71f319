/*
 * Keeps an ordered list of web fragments, with the last entry treated as the visible one, and
 * turns add requests into FragmentManager transactions. addOrShowFragment uses findFragmentIndex
 * to pick one of three cases: reselect the top fragment, bring an existing tagged fragment to the
 * top, or add a new one. In the last two cases, every other fragment in the list is hidden.
 */
package app.qrscan;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnoto.fangshangov.fragment.BaseWebFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentStack {
    /**
     * The order matters: the last entry is the one shown, and the list is expected to mirror what
     * was added to the FragmentManager.
     */
    public List<BaseWebFragment> fragments = new ArrayList<>();

    public FragmentStack() {
    }

    // Returns -1 if the tagged fragment is on top, its index if it is further down, -2 if absent or the tag is empty
    public int findFragmentIndex(FragmentManager fragmentManager, String tag) {
        if (tag != null && !"".equals(tag)) {
            int last = this.fragments.size() - 1;
            if (last < 0) {
                return -2;
            }

            // The top is checked first so that reselecting the current fragment needs no
            // transaction; the loop below scans downward from the second-to-last entry.
            if (this.fragments.get(last).getTag() != null && this.fragments.get(last).getTag().equals(tag)) {
                return -1;
            }

            for(int index = last - 1; index >= 0; --index) {
                if (this.fragments.get(index).getTag() != null && this.fragments.get(index).getTag().equals(tag)) {
                    return index;
                }
            }
        }

        return -2;
    }

    public void addFragment(FragmentManager fragmentManager, int containerId, BaseWebFragment fragment, String tag) {
        this.addOrShowFragment(fragmentManager, containerId, fragment, tag, true, true);
    }

    public void addOrShowFragment(FragmentManager fragmentManager, int containerId, BaseWebFragment fragment, String tag, boolean resetAnimations, boolean flag) {
        int index = this.findFragmentIndex(fragmentManager, tag);
        // For -1, onReselected is called on the fragment passed in, not on the list entry that
        // carries the tag.
        if (-1 == index) {
            fragment.onReselected();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Passing 0 for both animation resources turns off transition animations for this
            // transaction.
            if (resetAnimations) {
                transaction.setCustomAnimations(0, 0);
            }

            int size = this.fragments.size();
            if (-2 != index) {
                // Move the existing fragment to the top and hide the rest
                BaseWebFragment existing = this.fragments.get(index);
                this.fragments.remove(index);
                this.fragments.add(existing);
                transaction.show(existing);

                // After the move, the shown fragment sits at size - 1, so indices size-2 down to 0
                // are the others. For example, with [a, b, c] and index 0, the list becomes [b, c,
                // a], and b and c are hidden.
                for(int i = size - 2; i >= 0; --i) {
                    transaction.hide(this.fragments.get(i));
                }
            } else {
                if (1 <= size) {
                    for(int i = size - 1; i >= 0; --i) {
                        // Here index is -2, so this test excludes nothing and every existing entry
                        // is hidden before the new one is added.
                        if (i != index) {
                            transaction.hide(this.fragments.get(i));
                        }
                    }
                }

                // A null or empty tag adds the fragment without a tag, so findFragmentIndex cannot
                // find it later and a repeat add creates another entry.
                if (tag != null && !"".equals(tag)) {
                    transaction.add(containerId, fragment, tag);
                } else {
                    transaction.add(containerId, fragment);
                }

                this.fragments.add(fragment);
            }

            // commit only schedules the transaction, so the list is already updated before the
            // FragmentManager applies the change.
            transaction.commit();
        }
    }
}
