/*
 * Shows a legal screen with two labels and a version line. The labels forward taps to the host's
 * CallLegalItemsListener for the privacy policy and the terms of use, and the version line shows
 * the installed app's version name. onValidActivityAttached stores the listener, and onViewCreated
 * binds the labels through the Views holder, sets the activity title and wires the clicks. Both
 * menu callbacks hide the search, list, home-search and logout items.
 */
package com.ixlerex.ui.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;

public class LegalFragment extends BaseFragment {

   public static final String TAG = LegalFragment.class.getSimpleName();

   private Views viewLegal;

   private CallLegalItemsListener mCallLegalItemsListener;

   public static LegalFragment newInstance() {
      LegalFragment legalFragment = new LegalFragment();

      return legalFragment;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_legal, container, false);
   }

   @Override
   protected void onValidActivityAttached(Context context) {
      super.onValidActivityAttached(context);
      // The listener is kept only when the host implements CallLegalItemsListener; otherwise it
      // stays unset.
      if (context instanceof CallLegalItemsListener) {
         try {
            mCallLegalItemsListener = (CallLegalItemsListener) context;
         } catch (ClassCastException classCastException) {

         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Views looks up all three labels once from the inflated layout.
      viewLegal = new Views(view);
      getActivity().setTitle(getString(R.string.legal_title));
      viewLegal.buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            onPrivacyPolicyButtonClicked();
         }
      });

      viewLegal.buttonTermsOfUse.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            onTermsOfUseButtonClicked();
         }
      });

      // versionName comes from the PackageManager entry for this app's own package; if the lookup
      // throws NameNotFoundException, the label keeps its layout text.
      try {
         String versionNumber = getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
         viewLegal.versionLabel.setText(String.format(getString(R.string.app_version_support), versionNumber));
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
   }

   /**
    * Delegates to the host; the fragment itself opens nothing.
    */
   private void onPrivacyPolicyButtonClicked() {

      mCallLegalItemsListener.callForPrivacyPolicy();
   }

   private void onTermsOfUseButtonClicked() {
      mCallLegalItemsListener.callForTermsOfUse();
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      if (menu != null) {
         hideSearchItems(menu);
      }
      super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      if (menu != null) {
         hideSearchItems(menu);
      }
      super.onCreateOptionsMenu(menu, inflater);
   }

   /**
    * Each item is null-checked because the current menu may lack it, and missing items are
    * skipped.
    */
   public void hideSearchItems(Menu menu) {

      if (menu.findItem(R.id.action_search) !=null) {
         menu.findItem(R.id.action_search).setVisible(false);
      }
      if (menu.findItem(R.id.action_list) !=null) {
         menu.findItem(R.id.action_list).setVisible(false);
      }
      if (menu.findItem(R.id.action_search_home) !=null) {
         menu.findItem(R.id.action_search_home).setVisible(false);
      }
      if (menu.findItem(R.id.action_logout) != null) {
         menu.findItem(R.id.action_logout).setVisible(false);
      }
   }

   /**
    * ************************ VIEW HOLDER *************************
    */
   static class Views {

      /**
       * Bound once in the constructor from fixed layout ids and read directly by the fragment.
       */
      TextView buttonPrivacyPolicy;
      TextView buttonTermsOfUse;
      TextView versionLabel;

      public Views(View view) {
         buttonPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy_label);
         buttonTermsOfUse = (TextView) view.findViewById(R.id.terms_of_use_label);
         versionLabel = (TextView) view.findViewById(R.id.version_text_view);
      }
   }

}
