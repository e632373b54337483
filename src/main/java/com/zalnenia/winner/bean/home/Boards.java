package com.zalnenia.winner.bean.home;

import java.util.List;

/**
 * Data of the "LI" section: a leaderboard with its title and "more" link.
 */
public class Boards {

    private List<Board> boards;
    private String titleName;
    private String moreName;
    private String moreLink;

    public List<Board> getBoards() {
        return boards;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getMoreName() {
        return moreName;
    }

    public String getMoreLink() {
        return moreLink;
    }

    /**
     * One leaderboard row: the agent, the policy count, the premium and the rank (from 1).
     */
    public static class Board {

        private String name;
        private String count;
        private String premium;
        private String photo;
        private int rank;

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public String getPremium() {
            return premium;
        }

        public String getPhoto() {
            return photo;
        }

        public int getRank() {
            return rank;
        }
    }
}
