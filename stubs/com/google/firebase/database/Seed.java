/*
 * Stand-in for the server's own data, which the app reads and never writes: the /Config node (no
 * update needed for version 21, leader board on, a few hash-tag categories) and the /LeaderBoard
 * node with its two tabs, by likes and by followers, whose lists FirebaseDatabase ranks when the
 * node is read. The in-process database starts from it.
 */
package com.google.firebase.database;

class Seed {
    static final String JSON = """
            {
              "Config": {
                "forceUpdateStatus": 0,
                "forceUpdateVersionCode": 21,
                "leaderBoardActive": true,
                "feedPagingLength": 10,
                "feedFirstAdsPosition": 3,
                "feedAdsPosition": 8,
                "feedAmountOfPreloadAds": 1,
                "hashTagLimitInMain": 10,
                "helpRatingCount": 5,
                "notFunnyToHide": 5,
                "notificationRemoveDuration": 172800000,
                "maxLengthUploadImage": 1572864,
                "maxLengthUploadGifImage": 52428800,
                "hashTagCategory": [
                  {"name": "All", "type": 0, "showInHome": true},
                  {"name": "Funny", "type": 1, "showInHome": true, "hashTagList": ["funny", "meme", "lol"]},
                  {"name": "Animals", "type": 1, "showInHome": true, "hashTagList": ["animal", "cat", "dog"]}
                ]
              },
              "LeaderBoard": {
                "list": [
                  {"header": "Top likes", "description": "Most liked members", "type": 1},
                  {"header": "Top followers", "description": "Most followed members", "type": 2}
                ]
              }
            }
            """;
}
