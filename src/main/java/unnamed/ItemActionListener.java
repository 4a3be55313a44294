package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * What a person page hears back from PersonMainPresenter. The page of another user names the
 * answers onDynamics*, onProfile*, onDelete*; the own page names the same answers onLoad*,
 * onUpdate*, onDelete*: each implements one set, the other set hands on to it.
 */
public interface ItemActionListener {
    interface ItemActionCallback {
        default void onDynamicsLoaded(BaseModel model) {
            onLoadSuccess(model);
        }

        default void onDynamicsFailed(BaseModel model) {
            onLoadFailed(model);
        }

        default void onProfileLoaded(BaseModel model) {
            onUpdateSuccess(model);
        }

        default void onProfileFailed(BaseModel model) {
            onUpdateFailed(model);
        }

        default void onLoadSuccess(BaseModel model) {
        }

        default void onLoadFailed(BaseModel model) {
        }

        default void onUpdateSuccess(BaseModel model) {
        }

        default void onUpdateFailed(BaseModel model) {
        }

        void onDeleteSuccess(BaseModel model);

        void onDeleteFailed(BaseModel model);
    }
}
