// Stand-in for Play Core in-app review: the token a review flow is launched with.
package com.google.android.play.core.review;

public class ReviewInfo {}
