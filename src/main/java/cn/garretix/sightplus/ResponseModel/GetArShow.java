/*
 * Maps one page of the AR show list as public fields filled by name from the JSON; comparing
 * currentPage with totalPage tells whether more pages remain.
 */
package cn.garretix.sightplus.ResponseModel;

import java.util.ArrayList;

/**
 * One page of the AR show list: {"errorCode", "result": {"currentPage", "totalPage", "items": [...]}}.
 */
public class GetArShow {
    public String errorCode;
    public Result result;

    public static class Result {
        public int currentPage;
        public int totalPage;
        public ArrayList<Item> items;
    }

    public static class Item {
        public String id;
        public String title;

        @Override
        public String toString() {
            // Returns only the title.
            return title;
        }
    }
}
