package com.ibm.tivoli.itm.WASIH855;

/**
 * Plain holder with no validation; each field is null until its setter runs.
 */
public class ItmComponentInfo {

    private String itmHome;
    private String productCode;
    private String architecture;

    /**
     * @return ITM home of this component.
     */
    public String getItmHome() {
        return itmHome;
    }

    /**
     * Sets the ITM home for this component.
     */
    public void setItmHome(String itmHome) {
        this.itmHome = itmHome;
    }

    /**
     * @return Product code of this component.
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the product code for this component.
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * @return Component's architecture code.
     */
    public String getArchitecture() {
        return architecture;
    }

    /**
     * Sets the architecture.
     */
    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String toString() {
        // Null fields print as "null", e.g. with only productCode "ab" set: "ItmComponentInfo
        // [architecture=null, itmHome=null, productCode=ab]".
        StringBuilder builder = new StringBuilder();
        builder.append("ItmComponentInfo [architecture=");
        builder.append(architecture);
        builder.append(", itmHome=");
        builder.append(itmHome);
        builder.append(", productCode=");
        builder.append(productCode);
        builder.append("]");
        return builder.toString();
    }

}
