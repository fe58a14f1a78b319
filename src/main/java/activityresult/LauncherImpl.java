/*
 * Launches a result contract by looking up the request code for its key in the shared registry and
 * passing that code, the contract and the input to the registry's launch hook. The key is added to
 * the registry's launched-key list before the call and removed again if the hook throws, so a
 * failed launch does not leave the key recorded. A key with no request code fails with an
 * IllegalStateException naming the contract and input.
 */
package activityresult;

import contract.ResultContract;

import java.util.ArrayList;

public final class LauncherImpl extends ResultLauncher<Object> {
  public final ResultContract<Object, Object> contract;
  public final String key;
  public final GroupStepListener registry;
  @Override
  public void launch2(Object obj) {

    // A null lookup means the key was never given a request code, so control skips to the
    // exception below.
    Number num = (Number) registry.keyToRequestCode.get(this.key);
    if (num != null) {
      int intValue = num.intValue();
      ArrayList arrayList = registry.launchedKeys;
      arrayList.add(this.key);
      try {
        registry.onLaunch(intValue, this.contract, obj);
        return;
      } catch (Exception e) {
        arrayList.remove(this.key);
        throw e;
      }
    }
    StringBuilder sb = new StringBuilder("Attempting to launch an unregistered ActivityResultLauncher with contract ");
    sb.append(this.contract);
    sb.append(" and input ");
    sb.append(obj);
    sb.append(". You must ensure the ActivityResultLauncher is registered before calling launch().");
    throw new IllegalStateException(sb.toString().toString());
  }

  public LauncherImpl(GroupStepListener registry, String key, ResultContract<Object, Object> contract) {
    super();
    this.registry = registry;
    this.key = key;
    this.contract = contract;
  }
}
