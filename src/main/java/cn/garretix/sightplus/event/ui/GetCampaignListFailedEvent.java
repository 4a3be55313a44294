package cn.garretix.sightplus.event.ui;

/**
 * Unity could not load the campaign list.
 */
public class GetCampaignListFailedEvent {
}
