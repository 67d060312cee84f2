<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书延期">
<p>${(apply.subject)!}</p>
<#if (apply.certificate)?has_content><pre>${apply.certificate}</pre></#if>
<form method="post" action="/${namespace!"user"}/${(apply.id)!}/update">
<p><@l.price levels=(template.priceLevelList)![] y=(apply.yearLimit)!"" pr=(apply.price)!""/></p>
<p><label><input type="checkbox" name="payed" value="Y">线下付款</label></p>
<button>申请延期</button></form>
</@l.page>
