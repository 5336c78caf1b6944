// 替身（stand-in）共用的调用记录：广告/分享SDK替身把打开了哪个墙、为哪个用户记在这里，供运行和测试查看
package com.pelremex.stub;

import java.util.ArrayList;

public class StubLog {
	public static final ArrayList<String> calls = new ArrayList<String>();
}
