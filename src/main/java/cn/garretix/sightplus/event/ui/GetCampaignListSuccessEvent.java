package cn.garretix.sightplus.event.ui;

/**
 * Unity loaded the campaign list.
 */
public class GetCampaignListSuccessEvent {
}
