<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<#-- the form shared by admin/template/add and admin/template/edit -->
<#macro plRow y="" p=""><div>年限<input name="yearLimit" value="${y}" size="4"> 价格<input name="price" value="${p}" size="8"> <button type="button" onclick="this.parentNode.remove()">删除</button></div></#macro>
<#macro fRow f={}><div><@l.sel n="type" m={"text":"文本","select":"选择","img":"图片"} v=(f.type!"text")/>
名称<input name="name" value="${f.name!}"> 标签<input name="label" value="${f.label!}"> 正则<input name="regexp" value="${f.regexp!}"><select onchange="this.previousElementSibling.value=this.value"><option value="">常用校验</option><#list validateList![] as v><option value="${v.regexp!}">${v.name!}</option></#list></select>
<button type="button" onclick="this.parentNode.remove()">删除</button></div></#macro>
<#macro tform tid t={} edit=false>
<form method="post" action="/admin/template/${edit?then('update','save')}"><input type="hidden" name="templateId" value="${tid}">
<p>名称<input name="templateName" value="${t.name!}"></p>
<p>描述<textarea name="descr">${t.descr!}</textarea></p>
<p>RA<select name="raId"><#list raList![] as r><option value="${r.id}"<#if r.id==(t.raId!"")> selected</#if>>${r.name!r.id} ${(r.ca.certCn)!}</option></#list></select>
算法<input name="algorithm" value="${t.algorithm!}"></p>
<p>证书<@l.sel n="certType" m={"1":"单证","2":"双证"} v=(t.certType!1)/> 实名<@l.sel n="realname" m={"0":"否","1":"是"} v=(t.realname!0)/>
业务<@l.sel n="businessType" m={"1":"个人","2":"机构"} v=(t.businessType!1)/> 封面<@l.sel n="coverSwitch" m={"0":"关","1":"开"} v=(t.coverSwitch!0)/>
<#if edit>模式<@l.sel n="mode" m={"1":"普通","0":"默认"} v=(t.mode!1)/> 状态<@l.sel n="status" m={"1":"有效","0":"无效"} v=(t.status!0)/></#if></p>
<p>图标<input name="logoPath" id="logo" value=""> <input type="file" onchange="up(this,'/admin/template/image_upload','appLogo','templateId','${tid}','logo')"> <img id="logoi" height="60"<#if edit> src="/showImage/${tid}"</#if>></p>
<h3>价格</h3><div id="pl"><#list t.priceLevelList![] as x><@plRow y=x.yearLimit!"" p=x.price!""/><#else><@plRow/></#list></div>
<template id="plt"><@plRow/></template><button type="button" onclick="add('pl','plt')">添加价格</button>
<h3>用户填写项</h3><div id="fl"><#list t.regPropertyList![] as f><@fRow f=f/></#list></div>
<template id="flt"><@fRow/></template><button type="button" onclick="add('fl','flt')">添加填写项</button>
<p><button>保存</button></p></form>
</#macro>
