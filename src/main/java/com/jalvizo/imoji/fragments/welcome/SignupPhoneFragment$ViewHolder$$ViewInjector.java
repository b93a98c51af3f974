/*
 * Binds a country row's flag image and name text to a ViewHolder, and reset clears both; the
 * holder's constructor calls inject once per inflated row.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class SignupPhoneFragment$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, SignupPhoneFragment.ViewHolder holder, Object source)
  {
    holder.flag = ((ImageView)finder.findRequiredView(source, R.id.iv_flag, "field 'flag'"));
    holder.country = ((TextView)finder.findRequiredView(source, R.id.tv_country, "field 'country'"));
  }

  public static void reset(SignupPhoneFragment.ViewHolder holder)
  {
    holder.flag = null;
    holder.country = null;
  }
}
