/*
 * Binds a list of RegistrationSubscription items to ListView rows, filling title, two info lines,
 * icon glyph, price, price info and a localized order button per row. The constructor computes a
 * row height and width from the screen size and dimension resources. Rows are recycled through a
 * view holder kept in each view's tag. Both the order button and the add icon report the row's
 * position to the RegistrationBUS singleton.
 */
package com.garrano.modules.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.List;

/**
 * Adapter for Registration subscription list.
 */
public class RegistrationAdapter extends BaseAdapter {
    /**
     * Row size in pixels, set by calculatorHeightOfSubscription.
     */
    private int heightSubscription;
    private int widthSubscription;
    private Context mContext;
    /**
     * Kept as the caller's list instance, not copied; positions index straight into it.
     */
    private List<RegistrationSubscription> mSubscriptions;

    /**
     * Constructor
     *
     * @param _context   Context
     * @param _subscriptions List<RegistrationSubscription>
     */

    public RegistrationAdapter(Context _context, List<RegistrationSubscription> _subscriptions) {
        mContext = _context;
        mSubscriptions = _subscriptions;
        this.calculatorHeightOfSubscription();
    }

    /**
     * Splits the screen height below the header into three rows, minus four button margins, then
     * makes the width 2.7 times that height minus one margin. Example: SCREEN_H 1920, header 150
     * and margin 10 give 1770 / 3 - 40 = 550 high and about 1485 - 10 = 1475 wide. On a 1000 px
     * wide screen that is too wide, so the width becomes 990 and the height 1000 / 2.7 truncated
     * to 370.
     */
    private void calculatorHeightOfSubscription() {
        int heightHeader = (int)mContext.getResources().getDimension(R.dimen.height_header_fragment);
        int heightButton = (int)mContext.getResources().getDimension(R.dimen.height_button_subscription);
        int marginButtonSubscription = (int)mContext.getResources().getDimension(R.dimen.margin_button_subscription);
        heightSubscription = ((Constant.SIZE.SCREEN_H - heightHeader) / 3 - (marginButtonSubscription * 4));
        widthSubscription = ((int)(heightSubscription* 2.7)) - marginButtonSubscription;
        if (widthSubscription > Constant.SIZE.SCREEN_W) {
            widthSubscription = Constant.SIZE.SCREEN_W - marginButtonSubscription;
            heightSubscription = (int)(Constant.SIZE.SCREEN_W / 2.7);
        }
    }

    @Override
    public int getCount() {
        return mSubscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RegisterSubscriptionListViewHolder listViewHolder;

        // A new row is inflated and given a holder in its tag; a recycled row reuses that holder,
        // so the findViewById lookups run once per row view.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.register_package_item_view, null);
            listViewHolder = new RegisterSubscriptionListViewHolder(v);
            v.setTag(listViewHolder);
        } else {
            listViewHolder = (RegisterSubscriptionListViewHolder) v.getTag();
        }

        RegistrationSubscription subscription = mSubscriptions.get(position);
        listViewHolder.txtTitleSubscription.setText(subscription.getTitle());
        listViewHolder.txtInfo1Subscription.setText(subscription.getInfo1());
        listViewHolder.txtInfo2Subscription.setText(subscription.getInfo2());
        listViewHolder.iconSubscription.setText(subscription.getPackageIcon());

        listViewHolder.tvButtonTextContentSubscription.setText(MessageUtil.getMessage("contentpackages.order_button"));
        listViewHolder.txtPriceSubscription.setText(subscription.getPrice());
        listViewHolder.txtPriceInfoSubscription.setText(subscription.getPriceInfo());

        // Listeners are set again on every bind, so a recycled row reports its current position
        // rather than the one it was created for.
        listViewHolder.tvButtonTextContentSubscription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegistrationBUS.getInstance().completedSelectedSubscription(position);
            }
        });
        listViewHolder.txtIconAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegistrationBUS.getInstance().completedSelectedSubscription(position);
            }
        });

        return v;
    }

    /**
     * Caches the child views of one row so binding skips repeated lookups.
     */
    private class RegisterSubscriptionListViewHolder {
        RelativeLayout layoutSubscription;
        TextViewCustom iconSubscription;
        ImageView fakeIv;
        TextViewCustom txtTitleSubscription;
        TextViewCustom txtInfo1Subscription;
        TextViewCustom txtInfo2Subscription;
        ButtonCustom tvButtonTextContentSubscription;
        TextViewCustom txtPriceInfoSubscription;
        TextViewCustom txtPriceSubscription;
        TextViewCustom txtIconAdd;
        public RegisterSubscriptionListViewHolder(View base) {
             this.layoutSubscription = (RelativeLayout) base.findViewById(R.id.contentSubscriptionItemMetadata);
             this.iconSubscription = (TextViewCustom) base.findViewById(R.id.contentSubscriptionIcon);
            this.txtTitleSubscription = (TextViewCustom) base.findViewById(R.id.contentSubscriptionItemTitle);
            this.txtInfo1Subscription = (TextViewCustom) base.findViewById(R.id.lblInfo1ItemScreenSubscription);
            this.txtInfo2Subscription = (TextViewCustom) base.findViewById(R.id.lblInfo2ItemScreenSubscription);
            this.tvButtonTextContentSubscription = (ButtonCustom) base.findViewById(R.id.tvButtonTextContentSubscription);
            this.txtPriceInfoSubscription = (TextViewCustom) base.findViewById(R.id.contentSubscriptionItemPriceUnitTextView);
            this.txtPriceSubscription = (TextViewCustom) base.findViewById(R.id.contentSubscriptionItemPriceTextView);
            this.txtIconAdd = (TextViewCustom) base.findViewById(R.id.tvTextViewContentIconAdd);
        }
    }

}
