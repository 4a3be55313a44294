/*
 * Callback contract for PersonMainPresenter results, each method given the reply model. Only the
 * two delete callbacks are abstract, so every page must handle deletes. The other callbacks are
 * optional.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Answers of PersonMainPresenter. The two home pages name the answers differently (own page:
 * onLoad..., another user's page: onDynamics..., onProfile...), so each has a default and a page
 * implements the names it uses.
 */
public interface ItemActionListener {

    interface ItemActionCallback {
        /**
         * Each default does nothing, so a result a page does not override is dropped without
         * notice.
         */
        default void onLoadSuccess(BaseModel response) {
        }

        default void onLoadFailed(BaseModel response) {
        }

        default void onDynamicsLoaded(BaseModel response) {
        }

        default void onDynamicsFailed(BaseModel response) {
        }

        default void onProfileLoaded(BaseModel response) {
        }

        default void onProfileFailed(BaseModel response) {
        }

        default void onUpdateSuccess(BaseModel response) {
        }

        default void onUpdateFailed(BaseModel response) {
        }

        void onDeleteSuccess(BaseModel response);

        void onDeleteFailed(BaseModel response);
    }
}
