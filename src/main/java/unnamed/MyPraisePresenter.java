package unnamed;

/**
 * The my-praise screen's presenter; its tabs load their own lists.
 */
public class MyPraisePresenter {
    private final MyPraiseContract.MyPraiseView view;

    public MyPraisePresenter(MyPraiseContract.MyPraiseView view) {
        this.view = view;
    }
}
