package cn.garretix.sightplus.domain.personal;

import com.calletix.kendal.commonframe.base.BaseActivity;

/**
 * A user's fans and follows (the account area fills it); a show-detail pager opened from it asks
 * it to make room.
 */
public class PersonCenterActivity extends BaseActivity {

    public void prepareShowDetail() {
    }
}
