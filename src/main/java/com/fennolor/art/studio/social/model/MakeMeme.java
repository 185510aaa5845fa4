/*
 * Pairs two lists of Meme items, one of memes and one of trolls. Both are given once at
 * construction and returned as given, without copying.
 */
package com.fennolor.art.studio.social.model;

import java.util.List;

public class MakeMeme {

    private List<Meme> memeList;
    private List<Meme> trollList;

    public MakeMeme(List<Meme> memes, List<Meme> trolls) {
        memeList = memes;
        trollList = trolls;
    }


    public List<Meme> getMemeList() {
        return memeList;
    }

    public List<Meme> getTrollList() {
        return trollList;
    }

}
