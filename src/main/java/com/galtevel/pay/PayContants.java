package com.galtevel.pay;

interface PayContants {

    interface Version {

        int Major = 2;
        int Minor = 7;
        int Revision = 0;
        int Build = 0; // build number
        String Status = null; //When the version is "alpha" or "beta", so on, will set string to this variable
    }

    /**
     * Build is not part of the name; for example 2.7.0, or 2.7.0_beta when Status is "beta".
     */
    String VersionName = Version.Major + "."
            + Version.Minor + "."
            + Version.Revision
            + ((Version.Status == null) ? "" : "_" + Version.Status)
            + ""
            ;


    int SUCCESS = 0;
    String FilePath = "galtevel/pay/";
    String GALTEVEL_PAY_LOG_API = "/api/AiapTrace";
}
