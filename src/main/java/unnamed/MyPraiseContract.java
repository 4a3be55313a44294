package unnamed;

/**
 * The my-praise screen and its presenter.
 */
public interface MyPraiseContract {

    interface MyPraiseView {
        void onRefresh();
    }
}
