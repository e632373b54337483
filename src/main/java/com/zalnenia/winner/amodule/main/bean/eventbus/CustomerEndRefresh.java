/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.zalnenia.winner.amodule.main.bean.eventbus;

public class CustomerEndRefresh {

}
