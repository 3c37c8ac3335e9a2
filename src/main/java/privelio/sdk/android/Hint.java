package privelio.sdk.android;

/**
 * Hint describes the type of feedback this submission represents.
 */
public enum Hint {
    /**
     * The order of these constants fixes their ordinal values.
     */
    Idea, Question, Problem, Praise
}
