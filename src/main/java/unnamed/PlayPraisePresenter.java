/*
 * Sends the token and page to the praise service's AR endpoint through ModelRequest and passes the
 * reply, cast to MPPlayResponse, to the view; any failure reaches onLoadFailure without the model.
 */
package unnamed;

import cn.garretix.sightplus.domain.mypraise.MPPlayResponse;

/**
 * Pages of the AR items the user of token praised.
 */
public class PlayPraisePresenter {
    private final PlayPraiseContract.ViewCallback view;

    public PlayPraisePresenter(PlayPraiseContract.ViewCallback view) {
        this.view = view;
    }

    public void loadPraises(String token, String page) {
        ModelRequest.send(ShowPraisePresenter.MYPRAISE + "get-ar-praise", ModelRequest.params("token", token, "page", page),
                MPPlayResponse.class, model -> view.onLoadSuccess((MPPlayResponse) model), model -> view.onLoadFailure());
    }
}
