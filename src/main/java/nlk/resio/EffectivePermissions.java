package nlk.resio;

import java.io.Serializable;

import nlk.base.ProjectAclInfo;

/** The access list that applies to a folder: its own entries with those it inherits. */
public class EffectivePermissions implements Serializable {

    public ProjectAclInfo _projectAclInfo;

    public EffectivePermissions(ProjectAclInfo projectAclInfo) {
        _projectAclInfo = projectAclInfo;
    }

    private static final long serialVersionUID = 1L;
}
