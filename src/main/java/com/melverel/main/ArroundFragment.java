package com.melverel.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.melverel.R;

/**
 * @Title: ArroundFragment
 * @Package com.melverel.main
 * @Description: fragment周边
 */

public class ArroundFragment extends Fragment implements View.OnClickListener {
    private RadioButton rbtnArroundSeller;
    private RadioButton rbtnArroundPurchase;
    private ImageButton ibtnArroundSearch;

    private View view = null;

    ArroundSellerFragment sellerFragment;
    ArroundGroupPurchaseFragment groupFragment;
    private Context mContext;

    private FragmentManager fragmentmanager;


    /**
     * The caller supplies the manager that setTabSelection uses for its transactions, so the child
     * fragments are added to whatever manager is passed here.
     */
    public ArroundFragment(FragmentManager fragmentmanager) {
        this.fragmentmanager = fragmentmanager;
    }

    public ArroundFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if (fragmentmanager == null) {
            fragmentmanager = getFragmentManager();
        }
        view = inflater.inflate(R.layout.fragment_arround, container, false);
        initView();
        initEvent();
        // The seller tab is shown (created the first time, or the one the system restored) when
        // this view is created.
        if (sellerFragment == null) {
            sellerFragment = (ArroundSellerFragment) fragmentmanager.findFragmentByTag("seller");
        }
        setTabSelection(0);
        return view;
    }

    private void initEvent() {
        rbtnArroundSeller.setOnClickListener(this);
        rbtnArroundPurchase.setOnClickListener(this);
        ibtnArroundSearch.setOnClickListener(this);
    }

    /**
     * Forwards only when a seller fragment has been created.
     */
    public void restoreDate() {
        if (sellerFragment != null) {
            sellerFragment.restoreDate();
            sellerFragment.setclose();
        }
    }

    private void initView() {
        mContext = getActivity();
        rbtnArroundPurchase = (RadioButton)view.findViewById(R.id.rbtnArroundPurchase);
        rbtnArroundSeller = (RadioButton) view.findViewById(R.id.rbtnArroundSeller);
        ibtnArroundSearch = (ImageButton) view.findViewById(R.id.ibtnArroundSearch);

    }

    @Override
    public void onClick(View v) {
        // The search button toggles the search bar of the tab on show; the radio buttons switch tabs.
        if (v == ibtnArroundSearch) {
            if (groupFragment != null && groupFragment.isVisible()) {
                groupFragment.setSearchShowOrHide();
            } else {
                sellerFragment.setSearchShowOrHide();
            }
        } else if (v == rbtnArroundSeller) {
            setTabSelection(0);
        } else if (v == rbtnArroundPurchase) {
            setTabSelection(1);
        }

    }

    public void loadCategory() {
        // Forwards only while the seller fragment exists and is visible.
        if (sellerFragment != null && sellerFragment.isVisible()) {
            sellerFragment.loadCategory();
        }

    }

    /**
     * Index 0 shows the seller fragment, creating it under tag "seller" the first time, and hides
     * the group fragment. Index 1 hides the seller fragment and shows an existing group fragment,
     * or else reuses one found by tag "group" and adds it only if it is not already added. Any
     * other index commits an empty transaction.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentmanager.beginTransaction();
        switch (index) {
            case 0:
                if (groupFragment != null) {
                    transaction.hide(groupFragment);
                }
                if (sellerFragment != null) {
                    transaction.show(sellerFragment);
                    break;
                }
                sellerFragment = new ArroundSellerFragment();
                transaction.add(R.id.arroundcontainer, sellerFragment, "seller");
                break;
            case 1:
                if (sellerFragment != null) {
                    transaction.hide(sellerFragment);
                }
                if (groupFragment != null) {
                    transaction.show(groupFragment);
                } else {
                    groupFragment = ArroundGroupPurchaseFragment.getArroundGroupPurchaseFragment(fragmentmanager);
                    if (!groupFragment.isAdded()) {
                        transaction.add(R.id.arroundcontainer, groupFragment, "group");
                    }
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

}
