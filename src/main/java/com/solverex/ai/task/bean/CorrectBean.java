package com.solverex.ai.task.bean;

/**
 * Reply of Photo/Correct; it carries nothing beyond status and msg.
 */
public class CorrectBean extends BaseBean {
}
