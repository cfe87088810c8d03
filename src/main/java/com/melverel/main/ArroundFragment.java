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

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_arround, container, false);
        initView();
        initEvent();
        // The seller tab is added every time this view is created.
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
        // Only the search button is acted on here. The two radio buttons have this listener, but
        // clicks on them do nothing.
        if (v == ibtnArroundSearch) {
            sellerFragment.setSearchShowOrHide();
        }

    }

    public void loadCategory() {
        // Forwards only while the seller fragment exists and is visible.
        if (sellerFragment != null && sellerFragment.isVisible()) {
            sellerFragment.loadCategory();
        }

    }

    /**
     * Index 0 always creates a new seller fragment and adds it under tag "seller". Index 1 shows
     * an existing group fragment, or else reuses one found by tag "group" and adds it only if it
     * is not already added. Any other index commits an empty transaction.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentmanager.beginTransaction();
        switch (index) {
            case 0:
                sellerFragment = new ArroundSellerFragment();
                transaction.add(R.id.arroundcontainer, sellerFragment, "seller");
                break;
            case 1:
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
