// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves: marks an
// activity that automatic page tracking should skip.
package com.baidu.mobstat;

public interface IIgnoreAutoTrace {
}
