/*
 * Requests one page of the user's praised shows through ModelRequest and casts the reply to
 * MPShowResponse before passing it to the view; any failure reaches the view without its model.
 */
package unnamed;

import cn.garretix.sightplus.domain.mypraise.MPShowResponse;

/**
 * Pages of the shows the user of token praised.
 */
public class ShowPraisePresenter {
    /**
     * Base path; get-show-praise is appended to it for each request.
     */
    static final String MYPRAISE = "http://user.service.example/mypraise/";
    private final ShowPraiseContract.ViewCallback view;

    public ShowPraisePresenter(ShowPraiseContract.ViewCallback view) {
        this.view = view;
    }

    public void loadPraises(String token, String page) {
        ModelRequest.send(MYPRAISE + "get-show-praise", ModelRequest.params("token", token, "page", page),
                MPShowResponse.class, model -> view.onLoadSuccess((MPShowResponse) model), model -> view.onLoadFailure());
    }
}
