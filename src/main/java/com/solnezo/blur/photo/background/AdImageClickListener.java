package com.solnezo.blur.photo.background;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A tap on the promo image opens the promoted app in the store and closes the promo dialog.
 */
class AdImageClickListener implements View.OnClickListener {
 final ChooseActivity activity;

 AdImageClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  // promoAppLink is used as a package name, so the store opens that app's details page; the dialog
  // then closes.
  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.promoAppLink)));
  activity.adDialog.dismiss();
 }
}
