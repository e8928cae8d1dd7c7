package com.galdarix.uhome.uplus.seasia.application;

/**
 * 应用配置类
 */

public class AppConfig {

    //加解密密钥
    public static final String AES_KEY = "e4R5h5DDghLDJiBTaVv2pPmxjJ5mgc8E2i+wu0ukK0Guma7ZefeMI9Emw+lXhTI2iDoBAK8WoGDHV9AnU/2CAMpP0qRgWevJTTCtiBShIQQt2AZDFEvz2bBCpFsQD5S5k7j3k3N9NxVC272giFHi5Uy5lBMYS/kvcKKX39H8REuD7wWxEgG7cp7X0weAd7gzJUTtbNN2WqMDR7KmMvG2BbrhTehsaceiE6X/cedyYy/QZCNcg4xfwZitThviHEusBpuIrmBf5RAtIU+JavmUCSPK3FTbkZDRqpDlSJMwK4lmRorysErwMhpmPF+EouZdwSPHZsgYG5GLegqlv4GNtX==";
}
