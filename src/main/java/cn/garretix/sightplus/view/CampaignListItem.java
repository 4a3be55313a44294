/*
 * Shows one campaign as a list row with a title, a description, a cover image loaded by Picasso
 * and an action button whose background depends on openType. Tapping the button posts an event on
 * the shared bus. The event carries the campaign field that matches that openType. Views are
 * looked up in onFinishInflate, so setCampaign must be called after inflation. onClick reads
 * campaign, so setCampaign must also run before the button can be tapped.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.model.Campaign;

import unnamed.EventBusHolder;
import cn.garretix.sightplus.event.ui.OpenInBrowserEvent;
import cn.garretix.sightplus.event.ui.ShowScanTipEvent;
import unnamed.ShowScenesEvent;
import com.squareup.picasso.Picasso;

public class CampaignListItem extends RelativeLayout implements View.OnClickListener {
    public CampaignListItem(Context context) {
        this(context, null);
    }

    public CampaignListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView titleView;
    private TextView descriptionView;
    private ImageView coverImage;
    private View detailView;
    private Button actionButton;

    /**
     * Set only by setCampaign and null until then; onClick dereferences it without a check.
     */
    private Campaign campaign;

    @Override
    public void onClick(View v) {
        // openType: 1 = scenes, 2 = camera scan, 3 = web page
        switch (this.campaign.openType) {
        case 1:
            EventBusHolder.bus.post(new ShowScenesEvent(this.campaign.scenes));

            break;
        case 2:
            EventBusHolder.bus.post(new ShowScanTipEvent(this.campaign.scanTip));
            break;
        case 3:
            EventBusHolder.bus.post(new OpenInBrowserEvent(this.campaign.siteUrl));
            break;
        // Any other openType posts nothing, so tapping the button has no effect.
        default:
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.titleView = ((TextView) this.findViewById(R.id.campaignTitle));
        this.descriptionView = ((TextView) this.findViewById(R.id.campaignDescription));
        this.coverImage = ((ImageView) this.findViewById(R.id.campaignCover));
        this.detailView = this.findViewById(R.id.campaignDetail);
        this.actionButton = ((Button) this.findViewById(R.id.campaignButton));
        // Only the button is wired to onClick; the row itself registers no click listener here.
        this.actionButton.setOnClickListener(this);
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;

        this.titleView.setText(this.campaign.title);
        this.descriptionView.setText(this.campaign.description);

        // Picasso fetches the image asynchronously and fills coverImage when the load finishes.
        Picasso.with(this.getContext()).load(this.campaign.imageUrl).into(coverImage);

        switch (this.campaign.openType) {
        case 1:
            this.actionButton.setBackgroundResource(R.drawable.bg_slider);
            break;
        case 2:
            this.actionButton.setBackgroundResource(R.drawable.bg_scan);
            break;
        case 3:
            this.actionButton.setBackgroundResource(R.drawable.bg_webpage);
            break;
        // An unlisted openType skips setBackgroundResource, so a reused row keeps the background
        // from the campaign it showed before.
        default:
            break;
        }
    }

    /**
     * Expanding shows the detail view in place of the title, and collapsing does the reverse, so
     * after each call exactly one of the two is visible.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            this.detailView.setVisibility(VISIBLE);
            this.titleView.setVisibility(GONE);
        } else {
            this.titleView.setVisibility(VISIBLE);
            this.detailView.setVisibility(GONE);
        }
    }
}
