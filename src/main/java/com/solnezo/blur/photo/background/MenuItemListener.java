/*
 * Maps the exit menu's tapped position to an action: the first three positions open store pages
 * and the fourth finishes the activity.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The exit menu's items, in ChooseActivity.showExitMenu's order: "Caller Name Announcer",
 * "More Apps", "Rate me 5 stars", "Exit".
 */
class MenuItemListener implements DialogInterface.OnClickListener {
 final ChooseActivity activity;

 MenuItemListener(ChooseActivity activity) {
  this.activity = activity;
 }

 /**
  * which is the tapped item's position in the menu; any value other than 0 to 3 falls through the
  * switch and does nothing. Case 2 builds its link from the running package name.
  */
 public void onClick(DialogInterface dialog, int which) {
  switch (which) {
   case 0:
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Caller+Name+Announcer")));
    break;
   case 1:
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=More+Apps")));
    break;
   case 2:
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    break;
   case 3:
    activity.finish();
    break;
  }
 }
}
